/*
 * Keeps three overlapping children, all set by StateManager.Builder.build(), and switches
 * visibility so that one shows and the other two are GONE. The three view fields must be filled
 * before show or setErrorText runs.
 */
package cn.galdetix.statemanager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galdetix.acommon.R;

/**
 * Holds the content and its empty and error views; exactly one of them is visible.
 */
public class StateLayout extends FrameLayout {
    View contentView;
    View emptyView;
    View errorView;

    public StateLayout(Context context) {
        super(context);
    }

    /**
     * Needs a TextView tv_state_error in the error layout (layout_state_error has one).
     */
    public void setErrorText(String text) {
        ((TextView) errorView.findViewById(R.id.tv_state_error)).setText(text);
    }

    /**
     * Views are compared by reference, so a view that is none of the three hides all of them.
     */
    void show(View view) {
        contentView.setVisibility(view == contentView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}

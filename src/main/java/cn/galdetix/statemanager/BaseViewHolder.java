/*
 * Wraps one root view (StateManager passes the whole StateLayout) and finds any descendant by id,
 * cast unchecked to whatever View subtype the caller expects.
 */
package cn.galdetix.statemanager;

import android.view.View;

/**
 * Finds views inside a StateLayout (its content, empty and error views).
 */
public class BaseViewHolder {
    private final View convertView;

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public <T extends View> T getView(int viewId) {
        return convertView.findViewById(viewId);
    }
}

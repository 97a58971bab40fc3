/*
 * Checks under Robolectric that a StateManager put around a view already inside a LinearLayout
 * takes that view's slot and layout params and wraps the view. It then steps through empty, error
 * and content, checking what is shown, the texts set, and that one click on the error container
 * reaches the retry listener.
 */
package cn.galdetix.statemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galdetix.acommon.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {

    @Test
    public void takesContentsPlaceAndSwitchesBetweenContentEmptyAndError() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout parent = new LinearLayout(activity);
        activity.setContentView(parent);
        // A filler child at index 0 makes the index-1 check show that the StateLayout took the
        // content's own slot.
        parent.addView(new View(activity));
        View content = new View(activity);
        // This params object must come back by identity from the StateLayout, so the params are
        // handed over, not rebuilt.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 1f);
        parent.addView(content, params);
        AtomicInteger retries = new AtomicInteger();

        StateManager manager = StateManager.builder(activity)
                .setContent(content)
                .setEmptyView(R.layout.layout_state_empty)
                .setEmptyText("抱歉，暂无订单~")
                .setErrorOnClickListener(v -> retries.incrementAndGet())
                .build();
        StateLayout layout = manager.getStateLayout();
        assertSame(layout, parent.getChildAt(1));
        assertSame(params, layout.getLayoutParams());
        assertSame(layout, content.getParent());
        assertEquals(View.VISIBLE, content.getVisibility());

        manager.showEmpty();
        assertEquals(View.GONE, content.getVisibility());
        TextView emptyText = layout.findViewById(R.id.tv_state_empty);
        assertTrue(emptyText.isShown());
        assertEquals("抱歉，暂无订单~", emptyText.getText().toString());

        manager.showError();
        // The error text is set after showError, so the check shows it can change while the error
        // view is already up.
        layout.setErrorText("网络异常：500");
        TextView errorText = layout.findViewById(R.id.tv_state_error);
        assertTrue(errorText.isShown());
        assertEquals("网络异常：500", errorText.getText().toString());
        assertTrue(!emptyText.isShown());
        ((View) errorText.getParent()).performClick();
        // The click went to the error text's parent, so the listener given to
        // setErrorOnClickListener sits on that container; one click makes the count 1.
        assertEquals(1, retries.get());

        manager.showContent();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(!errorText.isShown());
    }
}

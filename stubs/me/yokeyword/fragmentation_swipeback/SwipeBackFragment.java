package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Stand-in for fragmentation_swipeback's SwipeBackFragment (library not served). The swipe gesture is not
 * reproduced: attachToSwipeBack hands back the fragment's view as it is, and back navigation goes through pop().
 */
public class SwipeBackFragment extends SupportFragment {

    /**
     * Returns the view unwrapped, so no swipe closes the fragment. The library wraps the view in a
     * SwipeBackLayout.
     */
    public View attachToSwipeBack(View view) {
        return view;
    }
}

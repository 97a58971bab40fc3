/*
 * Tells whether an EditText's text is taller than its visible area, which is when vertical
 * scrolling has an effect.
 */
package cn.galdetix.abase.utils;

import android.widget.EditText;

public class ScrollUtils {

    /**
     * True when the text is taller than the EditText, so it can scroll vertically.
     */
    public static boolean canVerticalScroll(EditText editText) {
        // The layout is null before the first layout pass, so a view that is not laid out yet
        // reports false.
        if (editText.getLayout() == null) {
            return false;
        }
        int scrollY = editText.getScrollY();
        // Layout height minus the height inside the compound padding: a 600-pixel layout in a
        // 400-pixel view with 20 pixels of top and bottom padding gives 600 - 360 = 240.
        int scrollDifference = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // With 240 pixels of overflow the result is true at any scroll position; at scrollY 0 the
        // overflow must exceed 1 pixel.
        return scrollDifference > 0 && (scrollY > 0 || scrollY < scrollDifference - 1);
    }
}

/*
 * Hides the soft keyboard for the window that the given view belongs to, and does nothing when
 * either argument is null.
 */
package cn.galdetix.abase.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    public static void hideKeybord(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window token, so the keyboard is hidden for that window
        // whichever field has focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

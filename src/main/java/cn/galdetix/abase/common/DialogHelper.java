/*
 * Shows a short Snackbar tinted by severity; all three public methods go through show.
 */
package cn.galdetix.abase.common;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Short tips as Snackbars: green for success, orange for a warning, red for an error.
 */
public class DialogHelper {

    public static void successSnackbar(View view, String msg) {
        show(view, msg, Color.parseColor("#4CAF50"));
    }

    public static void warningSnackbar(View view, String msg) {
        show(view, msg, Color.parseColor("#FF9800"));
    }

    public static void errorSnackbar(View view, String msg) {
        show(view, msg, Color.parseColor("#F44336"));
    }

    private static void show(View view, String msg, int color) {
        // With no view, for example after a fragment's view is gone, the tip is dropped without
        // error.
        if (view == null) {
            return;
        }
        // A null message is shown as empty text.
        Snackbar snackbar = Snackbar.make(view, msg == null ? "" : msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }
}

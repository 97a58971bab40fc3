/*
 * A dialog with no title that shows the loading layout in a transparent window; setText shows or
 * hides its text line.
 */
package cn.galdetix.adialog.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.galdetix.acommon.R;

/**
 * A spinner with an optional line of text; the user can't dismiss it by touching outside.
 */
public class LoadingDialog extends Dialog {
    private final TextView tvText;

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adialog_loading);
        // The transparent window background lets only the layout's own shapes show, without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only touches outside are blocked. The back key can still cancel, because cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
        tvText = findViewById(R.id.tv_loading_text);
    }

    public void setDimAmount(float dimAmount) {
        getWindow().setDimAmount(dimAmount);
    }

    /**
     * An empty text hides the line.
     */
    public void setText(String text) {
        tvText.setText(text);
        tvText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}

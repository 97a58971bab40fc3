/*
 * A DialogFragment configured through chained setters before show. onCreateDialog drops the title
 * bar, and onCreateView inflates layoutId and passes it to the convert listener. onStart applies
 * dim, gravity, width and animation to the window once the dialog exists. The settings live only
 * in fields that these callbacks read, so set them before show.
 */
package cn.galdetix.adialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.galdetix.adialog.ADialogListener;
import cn.galdetix.adialog.BaseViewHolder;

/**
 * A dialog fragment showing layoutId, bound by the convert listener when its view is created.
 * The window is as wide as the screen less margin dp on each side, placed by gravity.
 */
public class BaseDialogFragment extends DialogFragment {
    private int layoutId;
    private ADialogListener.OnDialogFragmentConvertListener convertListener;
    /**
     * How dark the area behind the dialog gets, from 0 (none) to 1 (fully dark).
     */
    private float dimAmount = 0.5f;
    private int gravity = Gravity.CENTER;
    /**
     * Side margin in dp, converted to pixels in onStart.
     */
    private int margin;
    private int animStyle;

    public BaseDialogFragment setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public BaseDialogFragment setConvertListener(ADialogListener.OnDialogFragmentConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public BaseDialogFragment setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseDialogFragment setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BaseDialogFragment setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public BaseDialogFragment setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public void show(FragmentManager manager) {
        // The tag is the runtime class name, so a subclass is tagged with its own name.
        show(manager, getClass().getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This has to run before any content is set. It does here, because DialogFragment sets the
        // content view after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layoutId == 0) {
            // Returning null leaves the dialog's own content in place. SelectorDialogFragment
            // relies on this, since it never sets layoutId.
            return null;
        }
        View view = inflater.inflate(layoutId, container, false);
        if (convertListener != null) {
            convertListener.convert(new BaseViewHolder(view), this);
        }
        return view;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the window exists and its attributes can be changed
        // after this call.
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.gravity = gravity;
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, getResources().getDisplayMetrics());
        // Example: a margin of 16 dp at density 3 is 48 px, so on a screen 1080 px wide the window
        // is 1080 - 96 = 984 px.
        params.width = getResources().getDisplayMetrics().widthPixels - 2 * marginPx;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 0 keeps the theme's window animation.
        if (animStyle != 0) {
            params.windowAnimations = animStyle;
        }
        window.setAttributes(params);
    }
}

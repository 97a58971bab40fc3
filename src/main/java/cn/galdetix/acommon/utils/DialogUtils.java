/*
 * Shows three kinds of centred dialogs dimmed to 0.3 on a BaseDialogFragment: one that closes
 * itself after a delay, one with a single dismiss button, and one with two buttons. The shorter
 * overloads fill in defaults and delegate to the fullest overload of their kind. That overload
 * picks a layout, binds texts and click handlers inside the convert listener, sets cancelability
 * and shows the dialog through the activity's support fragment manager. Callers react through
 * OnClickListener, which receives the view, the view holder and the dialog, so they can read
 * fields or dismiss it themselves.
 */
package cn.galdetix.acommon.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.galdetix.acommon.R;
import cn.galdetix.adialog.BaseViewHolder;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;

public class DialogUtils {
    /**
     * Uses a 3000 ms auto-close delay, which lies inside the allowed range and is kept as is.
     */
    public static void showNoneButton(FragmentActivity activity, String tips, int image, final OnClickListener listener) {
        showNoneButton(activity, tips, image, 3000, listener);
    }

    /**
     * The delay is clamped before posting. For example, 500 becomes 1500, 10000 becomes 8000 and
     * 3000 stays 3000. The runnable is posted on the content view, so it runs on that view's UI
     * thread.
     */
    public static void showNoneButton(FragmentActivity activity, final String tips, final int image, final long cancelTime, final OnClickListener listener) {
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment()
                .setLayoutId(R.layout.dialog_none_button)
                .setConvertListener((holder, dialog) -> {
                    holder.setText(R.id.tv_content, tips)
                            .setBackgroundRes(R.id.iv_tips, image);
                    // 自动关闭的延时限制在 1500ms 到 8000ms 之间
                    holder.getView(R.id.tv_content).postDelayed(() -> {
                        // The dialog is dismissed before the listener runs, and the listener
                        // receives a null view. The app may be in the background by then, with
                        // its state already saved.
                        if (dialog != null) {
                            dialog.dismissAllowingStateLoss();
                        }
                        if (listener != null) {
                            listener.onItemClick(null, holder, dialog);
                        }
                    }, cancelTime < 1500 ? 1500 : cancelTime > 8000 ? 8000 : cancelTime);
                })
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER);
        // Back press and outside taps cannot close this dialog, so the timed runnable above is
        // what closes it.
        baseDialogFragment.setCancelable(false);
        baseDialogFragment.show(activity.getSupportFragmentManager());
    }

    /**
     * Defaults to a dialog that cannot be cancelled by back press or an outside tap.
     */
    public static void showOneButton(FragmentActivity activity, String btnText, String tips) {
        showOneButton(activity, btnText, tips, false);
    }

    /**
     * The button only dismisses the dialog and reports nothing to the caller.
     */
    public static void showOneButton(FragmentActivity activity, final String btnText, final String tips, boolean isCancelable) {
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment()
                .setLayoutId(R.layout.dialog_one_button)
                .setConvertListener((holder, dialog) -> holder.setText(R.id.tv_content, tips)
                        .setText(R.id.btn_comfirm, btnText)
                        .setOnClickListener(R.id.btn_comfirm, (view) -> {
                            dialog.dismiss();
                        })
                )
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER);
        baseDialogFragment.setCancelable(isCancelable);
        baseDialogFragment.show(activity.getSupportFragmentManager());
    }


    /**
     * Passes a null title, which selects the layout without a title. It also passes a null first
     * listener, so the first button just dismisses.
     */
    public static void showTwoButton(FragmentActivity activity, String btn1Text, String btn2Text, final String tips, final OnClickListener listener2) {
        showTwoButton(activity, null, btn1Text, btn2Text, tips, false, null, listener2);
    }

    public static void showTwoButton(FragmentActivity activity, String btn1Text, String btn2Text, final String tips, boolean isCancelable, final OnClickListener listener2) {
        showTwoButton(activity, null, btn1Text, btn2Text, tips, isCancelable, null, listener2);
    }

    public static void showTwoButton(FragmentActivity activity, String btn1Text, String btn2Text, final String tips, final OnClickListener listener1, final OnClickListener listener2) {
        showTwoButton(activity, null, btn1Text, btn2Text, tips, false, listener1, listener2);
    }

    /**
     * A null or empty title becomes "", which is not null, so the titled layout is used. Because
     * "" is empty, tv_title is not set and keeps whatever text the layout gives it.
     */
    public static void showTwoButton(FragmentActivity activity, String title, String btn1Text, String btn2Text, final String tips, final OnClickListener listener2) {
        showTwoButton(activity, TextUtils.isEmpty(title) ? "" : title, btn1Text, btn2Text, tips, false, null, listener2);
    }

    public static void showTwoButton(FragmentActivity activity, String title, String btn1Text, String btn2Text
            , final String tips, boolean isCancelable, final OnClickListener listener2) {
        showTwoButton(activity, TextUtils.isEmpty(title) ? "" : title, btn1Text, btn2Text, tips, isCancelable, null, listener2);
    }

    public static void showTwoButton(FragmentActivity activity, String title, String btn1Text, String btn2Text
            , final String tips, final OnClickListener listener1, final OnClickListener listener2) {
        showTwoButton(activity, TextUtils.isEmpty(title) ? "" : title, btn1Text, btn2Text, tips, false, listener1, listener2);
    }

    /**
     * The layout is chosen only by whether title is null, not by whether it is empty. The convert
     * listener then sets the title text only when it is non-empty.
     */
    public static void showTwoButton(FragmentActivity activity, final String title, final String btn1Text, final String btn2Text, final String tips
            , boolean isCancelable, final OnClickListener listener1, final OnClickListener listener2) {
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment()
                .setLayoutId(title == null ? R.layout.dialog_two_button_ysq : R.layout.dialog_two_button_ysq_t)
                .setConvertListener((holder, dialog) -> {
                    if (!TextUtils.isEmpty(title)) {
                        holder.setText(R.id.tv_title, title);
                    }
                    holder.setText(R.id.tv_content, tips)
                            .setText(R.id.bt_1, btn1Text)
                            .setText(R.id.bt_2, btn2Text)
                            .setOnClickListener(R.id.bt_1, (view) -> {
                                // Without a first listener the button dismisses the dialog. With
                                // one, the listener decides, and the dialog stays open unless the
                                // listener dismisses it.
                                if (listener1 != null) {
                                    listener1.onItemClick(view, holder, dialog);
                                } else {
                                    dialog.dismiss();
                                }
                            })
                            .setOnClickListener(R.id.bt_2, (view) -> {
                                // The second button does nothing without a listener. With one, the
                                // dialog stays open unless the listener closes it through the
                                // dialog argument.
                                if (listener2 != null) {
                                    listener2.onItemClick(view, holder, dialog);
                                }
                            });
                })
                .setDimAmount(0.3f)
                .setGravity(Gravity.CENTER);
        baseDialogFragment.setCancelable(isCancelable);
        baseDialogFragment.show(activity.getSupportFragmentManager());
    }

    public interface OnClickListener {
        void onItemClick(View view, BaseViewHolder holder, DialogFragment dialog);
    }
}

/*
 * Shows toasts through one shared static Toast and cancels the previous one first, so rapid calls
 * replace messages instead of queuing them; the View overload makes the same call 100 ms later
 * through the view's message queue.
 */
package cn.galdetix.abase.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    private static final String TAG = ToastUtils.class.getSimpleName();

    public static Toast mToast;

    public static void showToast(final Context mContext, String msg) {
        ToastUtils.showToast(mContext, msg, Toast.LENGTH_LONG);
    }

    /**
     * 使用Toast，解决多次创建次数的问题。
     *
     * @param mContext  上下文
     * @param msg       显示的内容
     * @param showtimer 显示的时长
     */
    public static void showToast(final Context mContext, String msg, int showtimer) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        // Any duration other than LENGTH_LONG falls back to LENGTH_SHORT; the application context
        // keeps the static toast from holding the caller's Activity.
        mToast = Toast.makeText(mContext.getApplicationContext(), null, showtimer == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.setText(msg);
        mToast.show();
    }

    /**
     * 延迟100毫秒后再弹Toast
     *
     * @param mContext
     * @param msg
     */
    public static void showToast(View view, final Context mContext, String msg) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mContext is checked when the delayed call runs, but view must be non-null when
                // it is posted.
                if (mContext != null) {
                    ToastUtils.showToast(mContext, msg);
                }
            }
        }, 100);
    }
}

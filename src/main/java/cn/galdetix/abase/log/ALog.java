/*
 * Logs at error level under a fixed or a given tag; String.valueOf turns a null message into the
 * text null instead of failing.
 */
package cn.galdetix.abase.log;

import android.util.Log;

public class ALog {
    private static final String TAG = "ALog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}

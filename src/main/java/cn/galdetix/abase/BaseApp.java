/*
 * Application entry point: on start it publishes itself as the process-wide context, restores the
 * stored login state and sets up routing.
 */
package cn.galdetix.abase;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import cn.galdetix.abase.common.UserHelper;

import com.alibaba.android.arouter.launcher.ARouter;

public class BaseApp extends Application {
    public static Context mContext;
    /**
     * Sent as "deviceBrank" when the device registers for push.
     */
    public static String PUSH_TYPE = Build.MANUFACTURER.toLowerCase();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before UserHelper.init because UserHelper's later preference reads go through
        // mContext, not through the context passed to init.
        mContext = this;
        UserHelper.init(this);
        // ARouter finds the generated route tables (e.g. "/web/webactivity") in the app's dex files.
        ARouter.init(this);
    }
}

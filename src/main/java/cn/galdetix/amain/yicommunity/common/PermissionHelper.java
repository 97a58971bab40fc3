/*
 * Opens the system's app-details settings page for the calling app. The NEW_TASK flag starts that
 * page in its own task.
 */
package cn.galdetix.amain.yicommunity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionHelper {

    /**
     * 打开本应用的详情设置页（在那里开关权限）
     */
    public static void openAppDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

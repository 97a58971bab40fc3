package cn.galdetix.amain.yicommunity.web;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class SaveImageUtils {

    /**
     * 把Base64编码的图片存进相册（公共图片目录），并通知媒体库扫描。
     * A data URL prefix ("data:image/png;base64,") is dropped first.
     *
     * @return 是否保存成功
     */
    public static boolean saveImage(String filename, String base64, Activity activity) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, filename);
        if (!dir.exists() && !dir.mkdirs() || !ImageUtils.base64ToFile(base64.substring(base64.indexOf(',') + 1), file.getPath())) {
            return false;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        return true;
    }
}

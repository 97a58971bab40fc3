/*
 * Stores a Base64 image as a file in the shared pictures folder so the gallery can list it.
 */
package cn.galdetix.amain.yicommunity.web;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class SaveImageUtils {

    /**
     * Saves a Base64 image in the album (the public pictures folder) and has the media store scan
     * it. A data URL prefix ("data:image/png;base64,") is dropped first.
     *
     * @return whether it was saved
     */
    public static boolean saveImage(String filename, String base64, Activity activity) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, filename);
        // && binds before ||, so this fails when the folder is missing and can't be made, or when
        // decoding fails. With no comma, indexOf gives -1 and substring(0) decodes the whole
        // string.
        if (!dir.exists() && !dir.mkdirs() || !ImageUtils.base64ToFile(base64.substring(base64.indexOf(',') + 1), file.getPath())) {
            return false;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        return true;
    }
}

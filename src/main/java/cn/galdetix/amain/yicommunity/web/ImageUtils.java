/*
 * Converts images between paths, Bitmap objects, Base64 strings and files. imageToBase64 has Glide
 * load a path into a Bitmap, then bitmapToBase64 re-encodes it as JPEG before Base64.
 * image2ToBase64 instead Base64-encodes a file's bytes as read. The reverse methods decode Base64
 * into a Bitmap or write the decoded bytes to a file. Most failures are printed and turned into
 * "", null or false rather than thrown.
 */
package cn.galdetix.amain.yicommunity.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.android.arouter.utils.TextUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

public class ImageUtils {

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String imageToBase64(String picPath, int w, int h, Activity activity) {
        // An empty or null path returns "" at once, and nothing is loaded.
        if (TextUtils.isEmpty(picPath))
            return "";
        return loadImageToBase64(picPath, w, h, activity);
    }

    public static String loadImageToBase64(String path, int w, int h, Activity activity) {
        Bitmap bitmap;
        try {
            // 宽高不大于10时按原始尺寸加载
            bitmap = Glide.with(activity)
                    .asBitmap()
                    .load(path)
                    .submit(w > 10 ? w : Target.SIZE_ORIGINAL, h > 10 ? h : Target.SIZE_ORIGINAL)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and a failed load both give "", the same as an empty path.
            return "";
        }
        return bitmapToBase64(bitmap);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Always JPEG at quality 100, so any transparency is lost and the output bytes
                // differ from the source file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays null when bitmap is null, and also after an IOException.
        return result;
    }

    /**
     * 将Base64编码转换为图片
     */
    public static Bitmap base64ToBitmap(String base64Str) {
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image, and Base64.decode throws
        // IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String image2ToBase64(String picPath) {
        // Unlike imageToBase64, an empty path gives null here, while an open or read error leaves
        // "".
        if (TextUtils.isEmpty(picPath))
            return null;
        String imgString = "";
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(picPath);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            imgString = Base64.encodeToString(bytes, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgString;
    }

    /**
     * 将Base64编码的字符串转换成图片
     */
    public static boolean base64ToFile(String base64Str, String savePath) {
        boolean success = false;
        byte[] bytes = Base64.decode(base64Str, Base64.NO_WRAP);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] < 0) {
                bytes[i] += 256;
            }
        }
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(savePath);
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
            // success is set only after write, flush and close have all returned without an
            // exception.
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the file when writing failed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // false when the file can't be opened or written; the exception is only printed.
        return success;
    }

}

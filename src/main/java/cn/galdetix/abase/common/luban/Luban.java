/*
 * Builder-style image compressor for form-data uploads: get creates it, loadFromData and putGear
 * configure it, and asFromDataList runs the work lazily when subscribed. For each file, compress
 * first reads only the image bounds. It then picks a power-of-two sample size that brings the
 * longest side within the gear's limit, decodes the image and writes a quality-60 JPEG into a
 * cache subfolder. The beans are changed in place and the same list is emitted.
 */
package cn.galdetix.abase.common.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.galdetix.abase.common.FromDataBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Compresses the images of a form-data list before upload. Each image is decoded at a reduced
 * size (the longest side at most 1920, 1600 or 1280 px for gear 1, 2 or 3) and written as a JPEG
 * into the cache folder; the copy takes the original's place in its FromDataBean when it is
 * smaller. Files that are not images stay as they are.
 */
public class Luban {
    private final File cacheDir;
    private List<FromDataBean> fromDataList;
    /**
     * Defaults to 3, the smallest size; compress clamps any value outside 1 to 3.
     */
    private int gear = 3;

    private Luban(Context context) {
        cacheDir = new File(context.getCacheDir(), "luban");
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban loadFromData(List<FromDataBean> fromDataList) {
        this.fromDataList = fromDataList;
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /**
     * Compresses when subscribed and emits the list (empty when none was given).
     */
    public Observable<List<FromDataBean>> asFromDataList() {
        // fromCallable defers all work to subscription time and routes an IOException from
        // compress to onError.
        return Observable.fromCallable(() -> {
            if (fromDataList == null) {
                return new ArrayList<FromDataBean>();
            }
            for (FromDataBean bean : fromDataList) {
                if ("File".equals(bean.type) && bean.file != null) {
                    bean.file = compress(bean.file);
                } else if ("Files".equals(bean.type) && bean.files != null) {
                    List<File> files = new ArrayList<>();
                    for (File f : bean.files) {
                        // The new list keeps the original order and length; files that were not
                        // shrunk are kept as they are.
                        files.add(compress(f));
                    }
                    bean.files = files;
                }
            }
            return fromDataList;
        });
    }

    private File compress(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Non-positive bounds mean the file could not be read as an image, so it is returned
        // untouched.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        // Gear 1 gives 2240-320=1920 and gear 3 gives 1280. For example, a 4000 px side at gear 3
        // gives 4000/1=4000 and 4000/2=2000, both above 1280, then 4000/4=1000, so sample ends at
        // 4.
        int maxSide = 2240 - 320 * Math.max(1, Math.min(gear, 3));
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        cacheDir.mkdirs();
        // The nanoTime prefix keeps names distinct in the folder, and the old extension is
        // replaced by .jpg.
        File out = new File(cacheDir, System.nanoTime() + "_" + file.getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        } finally {
            // Recycled in finally so the bitmap memory is released even when the write fails.
            bitmap.recycle();
        }
        // A copy that is empty or not smaller is deleted, and the original is kept.
        if (out.length() > 0 && out.length() < file.length()) {
            return out;
        }
        out.delete();
        return file;
    }
}

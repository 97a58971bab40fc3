/*
 * Runs Luban over a list of form-data beans. It checks that image files are replaced in place by
 * smaller, downscaled copies, that text fields and non-image files stay as they were, and that a
 * null list still emits one empty list.
 */
package cn.galdetix.abase.common.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;

import cn.galdetix.abase.common.FromDataBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LubanTest {

    @Test
    public void compressesImagesAndSwapsThemIntoTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File big = new File(context.getFilesDir(), "big.png");
        // A 3000x2000 image with random colours on every tenth column gives the PNG real content,
        // so a smaller compressed copy is a meaningful result.
        BufferedImage image = new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 3000; x += 10) {
            for (int y = 0; y < 2000; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ImageIO.write(image, "png", big);
        File text = new File(context.getFilesDir(), "note.txt");
        // A text file inside the files list shows that non-images are left untouched.
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());

        List<FromDataBean> list = new ArrayList<>();
        list.add(new FromDataBean("name", "value"));
        list.add(new FromDataBean("file", big));
        list.add(new FromDataBean("files", Arrays.asList(big, text)));

        // toBlocking().single() waits for the Observable and fails unless exactly one list is
        // emitted.
        List<FromDataBean> result = Luban.get(context).loadFromData(list).putGear(3).asFromDataList().toBlocking().single();

        // The same list object comes back, with its beans' files swapped in place.
        assertSame(list, result);
        File compressed = list.get(1).file;
        assertNotEquals(big, compressed);
        assertTrue(compressed.length() < big.length());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), o);
        // Only the bounds are decoded; the longer side must be at most 1280, down from 3000.
        assertTrue(Math.max(o.outWidth, o.outHeight) <= 1280);
        assertNotEquals(big, list.get(2).files.get(0));
        assertEquals(text, list.get(2).files.get(1));
        assertEquals("value", list.get(0).text);
    }

    @Test
    public void emitsForNoList() {
        Context context = RuntimeEnvironment.getApplication();
        // A null input still emits, so a blocking single() gets an empty list instead of failing.
        assertTrue(Luban.get(context).loadFromData(null).putGear(3).asFromDataList().toBlocking().single().isEmpty());
    }
}

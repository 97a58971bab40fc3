/*
 * Checks that SPCache and SPCache2 keep separate values for the same key. It also checks that
 * SPCache2's named stores are separate from each other and from its default store, and that clear
 * empties only the named store.
 */
package cn.galdetix.abase.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPCacheTest {

    @Test
    public void storesAreSeparateAndClearTouchesOnlyItsFile() {
        Context c = RuntimeEnvironment.getApplication();
        SPCache.put(c, "k", true);
        assertEquals(false, SPCache2.get(c, "k", false));
        SPCache2.put(c, "k", 7);
        assertEquals(true, SPCache.get(c, "k", false));
        assertEquals(7, SPCache2.get(c, "k", 0));

        SPCache2.put(c, "a", "k", 123456789012L);
        SPCache2.put(c, "b", "k", "text");
        // After clearing b, store a and the default store keep their values while b falls back to
        // the given default.
        SPCache2.clear(c, "b");
        assertEquals(123456789012L, SPCache2.get(c, "a", "k", 0L));
        assertEquals("none", SPCache2.get(c, "b", "k", "none"));
        assertEquals(7, SPCache2.get(c, "k", 0));
    }
}

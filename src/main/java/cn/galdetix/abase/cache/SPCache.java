/*
 * Sends every call on to SPCache2's four-argument form with a fixed file name, so the same type
 * dispatch and defaults apply here.
 */
package cn.galdetix.abase.cache;

import android.content.Context;

/**
 * SharedPreferences store of its own ("SPCache" file), apart from SPCache2's.
 */
public class SPCache {
    private static final String FILE_NAME = "SPCache";

    public static void put(Context context, String key, Object value) {
        SPCache2.put(context, FILE_NAME, key, value);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return SPCache2.get(context, FILE_NAME, key, defaultObject);
    }
}

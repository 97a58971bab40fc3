/*
 * Typed key-value access to Android SharedPreferences. put picks the editor method from the
 * value's runtime class, and get picks the getter from the default's class, so a caller must read
 * with a default of the same type it wrote. The short forms only fill in the default file name;
 * clear empties a whole file.
 */
package cn.galdetix.abase.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store. The 3-argument forms use the "SPCache2" file, the 4-argument forms
 * the named file. A value is read back by the type of the default given.
 */
public class SPCache2 {
    private static final String FILE_NAME = "SPCache2";

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, FILE_NAME, key, defaultObject);
    }

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double or a bean, is stored as its toString() text, so it
            // can be read back only as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() queues the disk write in the background, but a later get in this process already
        // sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String file, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A String or null default, or any type not matched above, reads as a String; for example,
        // a Double default of 2.5 returns the stored text or "2.5".
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void clear(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}

/*
 * Holds a public, non-final root address, so it can be reassigned at runtime.
 */
package cn.galdetix.abase.common;

public class BaseConstants {
    /**
     * Root of the property services.
     */
    public static String BASE_PROPERTY = "https://m.server.example/property";
}

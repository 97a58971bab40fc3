/*
 * URL-encodes text in GBK rather than UTF-8 and returns the input unchanged if the runtime lacks
 * that charset.
 */
package cn.galdetix.abase.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodedUtils {

    /**
     * URL-encodes the text in GBK, e.g. "中" gives "%D6%D0".
     */
    public static String toGBK(String s) {
        try {
            // As with URLEncoder in general, a space becomes "+" rather than "%20".
            return URLEncoder.encode(s, "GBK");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}

/*
 * Trims date-time text to minute precision by its length alone, without parsing it.
 */
package cn.galdetix.abase.utils;

public class StringUtils {

    /**
     * Cuts a date-time down to "yyyy-MM-dd HH:mm", e.g. "2020-05-01 08:30:15" gives
     * "2020-05-01 08:30"; shorter text comes back as it is, null as "".
     */
    public static String substringYMDHM(String date) {
        if (date == null) {
            return "";
        }
        // Any text over 16 characters is cut at 16, whatever its shape: "2020-05-01T08:30:15Z"
        // gives "2020-05-01T08:30".
        return date.length() > 16 ? date.substring(0, 16) : date;
    }
}

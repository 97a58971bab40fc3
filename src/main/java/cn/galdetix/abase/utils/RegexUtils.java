/*
 * Checks the format of a mobile number with an anchored regex, and rejects null instead of
 * throwing on it.
 */
package cn.galdetix.abase.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * A mainland mobile number: 11 digits, "1" then 3-9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String s) {
        // "13812345678" matches; "12812345678" fails on its second digit; a leading "+" or any
        // space fails.
        return s != null && MOBILE.matcher(s).matches();
    }
}

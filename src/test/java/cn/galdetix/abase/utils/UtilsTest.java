/*
 * Plain JVM tests for two helpers. RegexUtils.isMobile takes exactly eleven digits with an
 * accepted prefix and rejects null. StringUtils.substringYMDHM cuts a timestamp down to minutes
 * and turns null into an empty string.
 */
package cn.galdetix.abase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void isMobile() {
        assertTrue(RegexUtils.isMobile("13812345678"));
        assertTrue(RegexUtils.isMobile("19912345678"));
        // Length and digits are right here, yet a leading 12 is rejected, so the second digit is
        // checked too.
        assertFalse(RegexUtils.isMobile("12812345678"));
        assertFalse(RegexUtils.isMobile("1381234567"));
        assertFalse(RegexUtils.isMobile("138123456789"));
        assertFalse(RegexUtils.isMobile("1381234567a"));
        assertFalse(RegexUtils.isMobile(null));
    }

    @Test
    public void substringYMDHM() {
        assertEquals("2020-05-01 08:30", StringUtils.substringYMDHM("2020-05-01 08:30:15"));
        assertEquals("2020-05-01 08:30", StringUtils.substringYMDHM("2020-05-01 08:30"));
        assertEquals("", StringUtils.substringYMDHM(null));
    }
}

/*
 * Simulates an app restart by nulling UserHelper's static fields and running init again, so
 * anything that comes back must have been persisted. The first test checks that the login, the
 * remember flag, the test-environment flag and the device id survive a restart. It also checks
 * that clear logs out for good while keeping the remembered password and the flag. The second test
 * checks that a password that is not remembered lives only in memory.
 */
package cn.galdetix.abase.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galdetix.abase.BaseApp;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    /**
     * Resets every static that init reloads; isTestEnvironment goes to false so that a true value
     * afterwards must come from storage.
     */
    private static void restart() {
        UserHelper.token = null;
        UserHelper.account = null;
        UserHelper.password = null;
        UserHelper.userInfo = null;
        UserHelper.isTestEnvironment = false;
        UserHelper.init(BaseApp.mContext);
    }

    private static void login(boolean remember) {
        UserHelper.setAccount("13800000000", "secret");
        // User info is parsed from JSON, giving the id m1 and token t1 that the asserts expect
        // after the restart.
        UserHelper.setUserInfo(new Gson().fromJson("{\"id\":\"m1\",\"token\":\"t1\"}", UserHelper.UserInfo.class));
        UserHelper.setRemember(remember);
    }

    @Test
    public void loginSurvivesRestartAndClearLogsOutButKeepsRememberedAccount() {
        login(true);
        UserHelper.setTestEnvironment(true);
        // The device id is read before the restart and must come back unchanged.
        String deviceId = UserHelper.getDeviceID();
        restart();
        assertEquals("t1", UserHelper.token);
        assertEquals("m1", UserHelper.getId());
        assertTrue(UserHelper.isRemember());
        assertEquals("13800000000", UserHelper.getAccount());
        assertEquals("secret", UserHelper.getPassword());
        assertTrue(UserHelper.isTestEnvironment);
        assertEquals(deviceId, UserHelper.getDeviceID());

        UserHelper.clear();
        assertNull(UserHelper.token);
        assertEquals("", UserHelper.getId());
        restart();
        assertNull(UserHelper.token);
        assertNull(UserHelper.userInfo);
        assertEquals("secret", UserHelper.getPassword());
        assertTrue(UserHelper.isTestEnvironment);
    }

    @Test
    public void passwordNotRememberedIsGoneAfterRestart() {
        login(false);
        assertEquals("secret", UserHelper.password);
        restart();
        assertFalse(UserHelper.isRemember());
        assertNull(UserHelper.getPassword());
        assertEquals("t1", UserHelper.token);
    }
}

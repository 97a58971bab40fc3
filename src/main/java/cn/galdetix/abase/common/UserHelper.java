/*
 * Process-wide static holder of the member's session and settings, mirrored to a private
 * preferences file. Each setter updates the static field and the file together, and init copies
 * the file back into the fields at startup. After init, reads use the fields, except isRemember
 * and getDeviceID, which read the file on every call.
 */
package cn.galdetix.abase.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.galdetix.abase.BaseApp;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * The logged-in member. Login state, the remembered account and password, the device id and the
 * environment switch are kept in the "UserHelper" preferences, so they survive a restart; init()
 * (called by BaseApp) reads them back.
 */
public class UserHelper {
    private static final String SP_NAME = "UserHelper";

    /**
     * setUserInfo and clear keep this in step with userInfo; null means logged out.
     */
    public static String token;
    /**
     * communityCode, the pay result types and redirectUrl are not written to the file here, so
     * they last only for this run.
     */
    public static String communityCode;
    public static String WXAPPID = "WX_APPID_PLACEHOLDER";
    public static String account;
    public static String password;
    public static String paySucceedResultType;
    public static String payFailResultType;
    public static String redirectUrl;
    public static UserInfo userInfo;
    public static boolean isTestEnvironment;

    private static SharedPreferences sp() {
        // Uses BaseApp.mContext, so every method that calls sp() needs BaseApp.onCreate to have
        // run first.
        return BaseApp.mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        token = sp.getString("token", null);
        account = sp.getString("account", null);
        password = sp.getString("password", null);
        // An empty stored string makes Gson return null, so a fresh install starts with userInfo
        // null.
        userInfo = new Gson().fromJson(sp.getString("userInfo", ""), UserInfo.class);
        isTestEnvironment = sp.getBoolean("isTestEnvironment", false);
    }

    /**
     * Logs the member out. The remembered account and password, the device id and the environment
     * stay.
     */
    public static void clear() {
        token = null;
        userInfo = null;
        sp().edit().remove("token").remove("userInfo").apply();
    }

    /**
     * The member id, or "" when nobody is logged in.
     */
    public static String getId() {
        // Covers both cases: nobody logged in, and a login answer without an id.
        return userInfo == null || userInfo.id == null ? "" : userInfo.id;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
        // A null info clears the session in memory; Gson writes it as the text null, which init
        // reads back as null.
        token = info == null ? null : info.token;
        sp().edit().putString("userInfo", new Gson().toJson(info)).putString("token", token).apply();
    }

    public static void setAccount(String account, String pwd) {
        UserHelper.account = account;
        UserHelper.password = pwd;
        // The password is written whatever the remember flag says, so order matters:
        // setRemember(false) after this call removes it from the file, while calling it before
        // leaves the new password stored.
        sp().edit().putString("account", account).putString("password", pwd).apply();
    }

    public static String getAccount() {
        return account;
    }

    public static String getPassword() {
        return password;
    }

    public static boolean isRemember() {
        return sp().getBoolean("remember", false);
    }

    /**
     * Without remembering, the password is kept for this run only.
     */
    public static void setRemember(boolean remember) {
        SharedPreferences.Editor editor = sp().edit().putBoolean("remember", remember);
        if (!remember) {
            editor.remove("password");
        }
        editor.apply();
    }

    /**
     * The id this installation registers for push; made once and kept.
     */
    public static String getDeviceID() {
        String id = sp().getString("deviceId", null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID with the hyphens removed, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp().edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static void setTestEnvironment(boolean testEnvironment) {
        // The field and the file change together, so the choice still holds after a restart.
        isTestEnvironment = testEnvironment;
        sp().edit().putBoolean("isTestEnvironment", testEnvironment).apply();
    }

    /**
     * The member data the login answers with.
     */
    public static class UserInfo {
        /**
         * Gson fills these from the login answer, and setUserInfo serializes them back.
         */
        private String id;
        private String token;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }
    }
}

// Part of the backend stand-in (see StubServer).
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-update check (abase AppUpdateUtils.updateApp): answers the latest version it keeps for the request's
 * sc and appType, once the accessKey (md5 of key prefix + random + key suffix) matches the random sent. Whether
 * that is newer the app decides from its own version code. Public so tests can publish a version.
 */
public final class UpdateRoutes {
    static final String KEY_PREFIX = "YOUR_KEY_PREFIX";
    static final String KEY_SUFFIX = "YOUR_KEY_SUFFIX";
    /** sc + "/" + appType -> the latest version's data (versionCode, versionName, isForce, url, description, size). */
    private static final Map<String, Map<String, Object>> LATEST = new ConcurrentHashMap<>();

    static {
        publish("YOUR_APP_SC", "1", 102, "1.0.2", false, "首个版本", "6.5");
    }

    /** Makes a version the latest one for sc/appType (tests and the operator of the stand-in release this way). */
    public static void publish(String sc, String appType, int versionCode, String versionName, boolean force, String description, String size) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("isForce", force);
        v.put("url", "https://update.example/app/client/download/" + sc + "_" + versionName + ".apk");
        v.put("description", description);
        v.put("size", size);
        LATEST.put(sc + "/" + appType, v);
    }

    static void register(StubServer s) {
        // The apk of a published version (its bytes stand for the package the release would upload).
        s.route("/app/client/download/*", ex -> {
            for (Map<String, Object> v : LATEST.values()) {
                if (String.valueOf(v.get("url")).endsWith(ex.path())) {
                    return "APK " + ex.path().substring(ex.path().lastIndexOf('/') + 1);
                }
            }
            return null;
        });
        s.route("/app/client/info/checkVersion", ex -> {
            String random = ex.param("random");
            String expected = random == null ? null : md5(KEY_PREFIX + random + KEY_SUFFIX);
            Map<String, Object> data = LATEST.get(ex.param("sc") + "/" + ex.param("appType"));
            int code = expected == null || !expected.equals(ex.param("accessKey")) ? 401 : data == null ? 404 : 200;
            Map<String, Object> other = new LinkedHashMap<>();
            other.put("code", code);
            other.put("message", code == 200 ? "成功" : code == 401 ? "accessKey 错误" : "没有该应用");
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("other", other);
            reply.put("data", code == 200 ? data : null);
            return reply;
        });
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}

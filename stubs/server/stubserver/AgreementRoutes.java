// Backend stand-in, agreement service: the versions it keeps per type code (edition: the latest of each asked type;
// info: one type's latest with its text) and the consent records per member and device. Not part of the app.
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AgreementRoutes {
    /** One published version of an agreement; the last one of its type code is the current one. */
    public static final class Version {
        public final String fid;
        public final String typeCode;
        public final String versionCode;
        public final String versionName;
        public final boolean enable;
        transient String content;

        Version(String fid, String typeCode, String versionCode, String versionName, boolean enable) {
            this.fid = fid;
            this.typeCode = typeCode;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.enable = enable;
        }
    }

    private static final Map<String, List<Version>> VERSIONS = new ConcurrentHashMap<>();
    /** memberId + "|" + deviceSerialNo -> the fids agreed there. */
    private static final Map<String, Set<String>> RECORDS = new ConcurrentHashMap<>();
    private static final String[][] TYPES = {{"termsService", "服务协议"}, {"ysqAppPrivacy", "隐私政策"},
            {"neighbour", "邻里服务协议"}, {"shopping", "购物服务协议"}, {"exchangeUser", "二手交易用户协议"},
            {"exchangePush", "二手交易发布协议"}, {"carpoolUser", "拼车服务协议"}, {"houseKeepingUser", "家政服务协议"},
            {"realtyUser", "房产服务协议"}, {"ABC", "农业银行服务协议"}, {"CCB", "建设银行服务协议"}, {"songBei", "送呗服务协议"}};

    static void register(StubServer s) {
        VERSIONS.clear();
        RECORDS.clear();
        for (String[] t : TYPES) {
            publish(t[0], t[1], true);
        }
        String base = "/agreement/api/v2/agreement/client/";
        s.route(base + "version/edition", ex -> {
            List<Version> list = new ArrayList<>();
            for (String code : typeCodes(ex)) {
                Version v = current(code);
                if (v != null) {
                    list.add(v);
                }
            }
            return ex.reply(200, "成功", listOf(list));
        });
        s.route(base + "version/info", ex -> {
            List<String> codes = typeCodes(ex);
            Version v = codes.isEmpty() ? null : current(codes.get(0));
            if (v == null) {
                return ex.reply(400, "协议不存在", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("typeCode", v.typeCode);
            data.put("versionName", v.versionName);
            data.put("content", v.content);
            return ex.reply(200, "成功", data);
        });
        s.route(base + "record/create", ex -> {
            String fids = string(ex.business().get("fids"));
            List<Version> agreed = new ArrayList<>();
            for (String fid : fids.split(",")) {
                Version v = byFid(fid);
                if (v == null) {
                    return ex.reply(400, fids.isEmpty() ? "请选择协议" : "协议不存在：" + fid, null);
                }
                agreed.add(v);
            }
            String key = string(ex.business().get("memberId")) + "|" + string(ex.business().get("deviceSerialNo"));
            Set<String> set = RECORDS.computeIfAbsent(key, k -> new LinkedHashSet<>());
            for (Version v : agreed) {
                set.add(v.fid);
            }
            return ex.reply(200, "成功", listOf(agreed));
        });
    }

    /** Publishes a new version of typeCode (version code one above the current one); it becomes the current one. */
    public static synchronized Version publish(String typeCode, String versionName, boolean enable) {
        List<Version> list = VERSIONS.computeIfAbsent(typeCode, k -> new ArrayList<>());
        String versionCode = String.valueOf(list.size() + 1);
        Version v = new Version(typeCode + "-v" + versionCode, typeCode, versionCode, versionName, enable);
        v.content = "<h3>" + versionName + "</h3><p>第" + versionCode + "版。使用本服务即表示您同意《" + versionName + "》的全部条款。</p>";
        list.add(v);
        return v;
    }

    /** The fids agreed by memberId (null when not logged in) on the device deviceSerialNo. */
    public static Set<String> agreed(String memberId, String deviceSerialNo) {
        Set<String> set = RECORDS.get((memberId == null ? "" : memberId) + "|" + deviceSerialNo);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    private static List<String> typeCodes(StubServer.Exchange ex) {
        List<String> codes = new ArrayList<>();
        for (String c : string(ex.business().get("typeCodes")).split(",")) {
            if (!c.trim().isEmpty()) {
                codes.add(c.trim());
            }
        }
        return codes;
    }

    private static Version current(String typeCode) {
        List<Version> list = VERSIONS.get(typeCode);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static Version byFid(String fid) {
        for (List<Version> list : VERSIONS.values()) {
            for (Version v : list) {
                if (v.fid.equals(fid)) {
                    return v;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> listOf(List<Version> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    private static String string(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

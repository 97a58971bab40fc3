// Backend stand-in, member service: registration, login (issues tokens), password reset, the H5 version code and push
// registration. Holds the members and tokens the other route classes check (memberByToken). Not part of the app.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MemberRoutes {
    /** A registered member. */
    public static final class Member {
        public final String id;
        public final String phone;
        public final String name;
        public volatile String password;
        public volatile String deviceToken;

        Member(String id, String phone, String name, String password) {
            this.id = id;
            this.phone = phone;
            this.name = name;
            this.password = password;
        }
    }

    /** Members by phone (the account) and member ids by token. */
    public static final Map<String, Member> MEMBERS = new ConcurrentHashMap<>();
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** The H5 version per app code (param sc). */
    public static final Map<String, Integer> VERSIONS = new ConcurrentHashMap<>();

    /** The merchant the server starts with (see OrderRoutes for its shops and orders). */
    public static final String DEMO_PHONE = "13800000001";
    public static final String DEMO_PASSWORD = "123456";

    static void register(StubServer s) {
        MEMBERS.clear();
        TOKENS.clear();
        VERSIONS.clear();
        VERSIONS.put("AglCxshAppH5", 3);
        addMember(DEMO_PHONE, "张店长", DEMO_PASSWORD);
        String base = "/omgw/member/client/";
        s.route(base + "registerRebuild", ex -> {
            String phone = ex.param("phone");
            String error = checkNewPassword(ex);
            if (error == null && MEMBERS.containsKey(phone)) {
                error = "该手机号已注册";
            }
            if (error != null) {
                return reply(400, error, null);
            }
            addMember(phone, phone, ex.param("password1"));
            return reply(200, "注册成功", null);
        });
        s.route(base + "loginRebuild", ex -> {
            String token = login(ex.param("account"), ex.param("password"));
            if (token == null) {
                return reply(400, "账号或密码错误", null);
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("id", memberByToken(token).id);
            data.put("token", token);
            return reply(200, "登录成功", data);
        });
        s.route(base + "renewMemberPassword", ex -> {
            Member m = MEMBERS.get(String.valueOf(ex.param("phone")));
            String error = m == null ? "该手机号未注册" : checkNewPassword(ex);
            if (error != null) {
                return reply(400, error, null);
            }
            m.password = ex.param("password1");
            TOKENS.values().removeIf(id -> id.equals(m.id));
            return reply(200, "密码已重置", null);
        });
        s.route(base + "insertOrEditMemberLoginPoint", ex -> {
            Member m = memberByToken(ex.param("aglToken"));
            if (m == null || !m.id.equals(ex.param("memberId"))) {
                return reply(401, "登录已失效，请重新登录", null);
            }
            if (isEmpty(ex.param("deviceToken"))) {
                return reply(400, "缺少设备号", null);
            }
            m.deviceToken = ex.param("deviceToken");
            return reply(200, "登记成功", null);
        });
        s.route("/appstore/client/info/getVersionCode", ex -> {
            Integer version = VERSIONS.get(String.valueOf(ex.param("sc")));
            return version == null ? old(400, "未知的应用", null) : old(200, "成功", version);
        });
    }

    public static Member addMember(String phone, String name, String password) {
        Member m = new Member("M" + (MEMBERS.size() + 1), phone, name, password);
        MEMBERS.put(phone, m);
        return m;
    }

    /** A new token for the account, or null when account and password don't match. */
    public static String login(String account, String password) {
        Member m = account == null ? null : MEMBERS.get(account);
        if (m == null || !m.password.equals(password)) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, m.id);
        return token;
    }

    /** The member the token was issued to, or null. */
    public static Member memberByToken(String token) {
        String id = token == null ? null : TOKENS.get(token);
        if (id == null) {
            return null;
        }
        for (Member m : MEMBERS.values()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Register and reset: a mobile number, the code sent to it and two equal passwords of 6-12 characters. */
    private static String checkNewPassword(StubServer.Exchange ex) {
        String phone = ex.param("phone");
        String pwd = ex.param("password1");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "请输入正确的手机号";
        }
        if (!VerifyCodeRoutes.check(phone, ex.param("code"))) {
            return "验证码错误";
        }
        if (pwd == null || pwd.length() < 6 || pwd.length() > 12) {
            return "请设置6-12位密码";
        }
        return pwd.equals(ex.param("password2")) ? null : "两次密码不一致";
    }

    /** The envelope of the member calls (interfaceType 2): code, message, data. */
    static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    /** The older envelope (interfaceType 1 and the order calls): other {code, message}, data. */
    static Map<String, Object> old(int code, String message, Object data) {
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("code", code);
        other.put("message", message);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("other", other);
        m.put("data", data);
        return m;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

// Backend stand-in, verification codes: issues a code per phone (both the member and the mall endpoint) and lets
// registration and password reset check it (MemberRoutes). Not part of the app.
package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VerifyCodeRoutes {
    /** A code stays valid this long after it is sent; a new send replaces it. */
    static final long VALID_MS = 10 * 60 * 1000;
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Long> SENT_AT = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        CODES.clear();
        SENT_AT.clear();
        s.route("/omgw/member/client/validCode", VerifyCodeRoutes::send);
        s.route("/mall/client/validCode.do", VerifyCodeRoutes::send);
    }

    /**
     * The mvp2 caller (interfaceType 2) reads code and message at the top, the older one reads other, so the reply
     * carries both.
     */
    private static Object send(StubServer.Exchange ex) {
        String phone = ex.param("phone");
        int code = phone != null && phone.matches("1\\d{10}") ? 200 : 400;
        String message = code == 200 ? "验证码已发送" : "请输入正确的手机号";
        if (code == 200) {
            String sms = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(phone, sms);
            SENT_AT.put(phone, System.currentTimeMillis());
            // The SMS of this stand-in: whoever runs it reads the code here.
            System.out.println("SMS to " + phone + " (" + ex.param("type") + "): " + sms);
        }
        Map<String, Object> reply = MemberRoutes.old(code, message, null);
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    /** True when code is the last one sent to phone and is still valid. */
    public static boolean check(String phone, String code) {
        Long at = phone == null ? null : SENT_AT.get(phone);
        return at != null && System.currentTimeMillis() - at < VALID_MS && CODES.get(phone).equals(code);
    }

    /** The last code sent to phone, or null: what the phone received. */
    public static String sent(String phone) {
        return phone == null ? null : CODES.get(phone);
    }
}

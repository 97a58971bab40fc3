// Backend stand-in, merchant payments the H5 pages start (CxshApi): account recharge and parking-ticket purchase. Each
// takes the encrypted request (server key Ysq2), checks the member and the fields, creates an unpaid order in the pay
// center (PayRoutes) and answers its pay params. Not part of the app.
package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WebRoutes {
    static final String RECHARGE_BIZ = "merchant_account_recharge";
    static final String TICKET_BIZ = "merchant_park_ticket_buy";
    /** The orders made here: order number → the decrypted businessParams of the request. */
    public static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    static void register(StubServer s) {
        ORDERS.clear();
        s.route("/merchant/api/v1/cxsb/recharge/recharge", ex -> order(ex, RECHARGE_BIZ, "MR", "rechargeTypeFid"));
        s.route("/merchant/api/v1/cxsb/parkTicket/buy", ex -> order(ex, TICKET_BIZ, "PT", "parkTicketFid"));
    }

    private static Object order(StubServer.Exchange ex, String bizType, String prefix, String itemField) throws Exception {
        if (!"Ysq2".equals(ex.serverKey())) {
            return ex.reply(400, "请求未加密", null);
        }
        JsonObject request = ex.request();
        JsonObject b = ex.business();
        if (MemberRoutes.memberByToken(str(request, "token")) == null) {
            return ex.reply(401, "登录已失效，请重新登录", null);
        }
        String error = null;
        for (String field : new String[]{"merchantFid", "accountFid", "payMethod", itemField}) {
            if (str(b, field).isEmpty()) {
                error = "缺少参数" + field;
            }
        }
        if (error == null && TICKET_BIZ.equals(bizType) && !str(b, "count").matches("[1-9][0-9]*")) {
            error = "购买数量有误";
        }
        if (error != null) {
            return ex.reply(400, error, null);
        }
        String orderNo = PayRoutes.newOrder(bizType, prefix + SEQ.incrementAndGet());
        ORDERS.put(orderNo, b);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("bizType", bizType);
        d.put("bizSubType", str(b, itemField));
        d.put("paymentType", str(b, "payMethod"));
        d.put("payChannel", "2");
        d.put("orderNo", orderNo);
        d.put("storeKey", "SK_" + str(b, "merchantFid"));
        d.put("fromSys", "CxshMerchant");
        return ex.reply(200, "下单成功", d);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}

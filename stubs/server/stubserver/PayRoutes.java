// Backend stand-in, pay center and property payments: pay types per community, the sponsor info of property bills and
// park cards, the pay center's pay param, the orders of the payment pipeline and their status. Every order is unpaid
// until a test calls markPaid. Not part of the app.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {
    /** Pay type code → name, by community; "palmbank" goes through the pay center only (channel 2). */
    static final Map<String, List<String>> COMMUNITIES = new ConcurrentHashMap<>();
    static final Map<String, String> TYPE_NAMES = new LinkedHashMap<>();
    /** Property bills and park cards (monthly fee) and temporary parking places (fee per stay), by fid. */
    static final Map<String, BigDecimal> BILLS = new ConcurrentHashMap<>();
    static final Map<String, BigDecimal> CARDS = new ConcurrentHashMap<>();
    static final Map<String, BigDecimal> PLACES = new ConcurrentHashMap<>();
    /** Orders: order number → business type; paid order numbers. */
    public static final Map<String, String> ORDERS = new ConcurrentHashMap<>();
    public static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    static final String STATUS_PATH = "/push/payCenter/apiV2/queryOrderStatus/";
    private static final AtomicInteger SEQ = new AtomicInteger();

    static synchronized void register(StubServer s) {
        s.route(STATUS_PATH + "*", ex -> {
            String orderNo = ex.path().substring(ex.path().lastIndexOf('/') + 1);
            return ORDERS.containsKey(orderNo) && ex.path().equals(STATUS_PATH + ORDERS.get(orderNo) + "/" + orderNo)
                    ? MemberRoutes.reply(200, "查询成功", status(orderNo)) : null;
        });
        COMMUNITIES.clear();
        BILLS.clear();
        CARDS.clear();
        PLACES.clear();
        ORDERS.clear();
        PAID.clear();
        TYPE_NAMES.put("wxpay", "微信支付");
        TYPE_NAMES.put("alipay", "支付宝支付");
        TYPE_NAMES.put("palmbank", "农行掌银支付");
        COMMUNITIES.put("C001", Arrays.asList("wxpay", "alipay", "palmbank"));
        COMMUNITIES.put("C002", Arrays.asList("wxpay", "alipay"));
        BILLS.put("B001", new BigDecimal("120.00"));
        BILLS.put("B002", new BigDecimal("80.50"));
        CARDS.put("P001", new BigDecimal("150.00"));
        PLACES.put("PP01", new BigDecimal("10.00"));
        s.route("/push/payCenter/apiV2/payment/listByCommunity", PayRoutes::typeList);
        s.route("/push/payCenter/apiV2/payParam", PayRoutes::payParam);
        s.route("/property/api/v2/property/bill/pay/info", ex -> sponsor(ex, "property_bill_pay", amount(BILLS, ex.param("billFids"), 1)));
        s.route("/property/api/v2/park/card/pay/info", ex -> sponsor(ex, "park_month_card_recharge", cardAmount(ex)));
        s.route("/property/api/v2/park/temp/pay/info", ex -> sponsor(ex, "park_temporary_pay", tempAmount(ex)));
        s.route("/property/api/v2/property/bill/pay/order", ex -> order(ex, "property_bill_pay", amount(BILLS, ex.param("billFids"), 1)));
        s.route("/property/api/v2/park/card/pay/order", ex -> order(ex, "park_month_card_recharge", cardAmount(ex)));
        s.route("/property/api/v2/park/temp/pay/order", ex -> order(ex, "park_temporary_pay", tempAmount(ex)));
        s.route("/property/api/v2/pay/order/status", ex -> ORDERS.containsKey(String.valueOf(ex.param("outTradeNo")))
                ? MemberRoutes.reply(200, "查询成功", status(ex.param("outTradeNo")))
                : MemberRoutes.reply(404, "订单不存在", null));
    }

    /** Marks an order paid (what the pay provider's notice would do). */
    public static void markPaid(String orderNo) {
        PAID.add(orderNo);
    }

    /** Records an order, whose status the queryOrderStatus/{bizType}/{orderNo} route then answers. */
    static String newOrder(String bizType, String orderNo) {
        ORDERS.put(orderNo, bizType);
        return orderNo;
    }

    private static Map<String, Object> status(String orderNo) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderNo", orderNo);
        m.put("status", PAID.contains(orderNo) ? 1 : 0);
        return m;
    }

    /** The types the community offers on the channel (channel 1, the app SDKs, has no bank), with promotions. */
    private static Object typeList(StubServer.Exchange ex) {
        BigDecimal money;
        try {
            money = new BigDecimal(ex.param("orderMoney"));
        } catch (Exception e) {
            return MemberRoutes.reply(400, "订单金额有误", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        String community = String.valueOf(ex.param("community"));
        for (String code : COMMUNITIES.getOrDefault(community, new ArrayList<>())) {
            if ("1".equals(ex.param("channel")) && code.equals("palmbank")) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", TYPE_NAMES.get(code));
            item.put("code", code);
            item.put("icon", "http://" + ex.header("Host") + "/icon/" + code + ".png");
            // Promotions: none for merchant recharges; Alipay 9折 in C001, WeChat 满50减5.
            if (!"merchant_account_recharge".equals(ex.param("bizType"))) {
                if (code.equals("alipay") && community.equals("C001")) {
                    item.put("promotionInfo", promotion("FIXED_DISCOUNT", money, money.multiply(new BigDecimal("0.9")), "0.9", "支付宝支付9折"));
                } else if (code.equals("wxpay") && money.compareTo(new BigDecimal(50)) >= 0) {
                    item.put("promotionInfo", promotion("FIXED_AMT_CUT", money, money.subtract(new BigDecimal(5)), null, "满50减5"));
                }
            }
            list.add(item);
        }
        return MemberRoutes.reply(200, "查询成功", list);
    }

    private static Map<String, Object> promotion(String type, BigDecimal total, BigDecimal shouldPay, String discount, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("totalMoney", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        m.put("shouldPayMoney", shouldPay.setScale(2, RoundingMode.HALF_UP).toPlainString());
        m.put("discount", discount);
        m.put("storeKey", "SK_" + type);
        m.put("description", description);
        return m;
    }

    /** Pay center: takes the sponsor data as JSON in "params"; answers the pay page and the bank's trade number. */
    private static Object payParam(StubServer.Exchange ex) {
        if (!"FCxshApp".equals(ex.header("appCode"))) {
            return MemberRoutes.reply(401, "appCode无效", null);
        }
        JsonObject data = new JsonParser().parse(String.valueOf(ex.param("params"))).getAsJsonObject().getAsJsonObject("data");
        String orderNo = str(data, "orderNo");
        if (orderNo.isEmpty() || !"2".equals(str(data, "payChannel"))) {
            return MemberRoutes.reply(400, "订单号或支付通道有误", null);
        }
        newOrder(str(data, "bizType"), orderNo);
        String tradeNo = "T" + orderNo;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("payUrl", "http://" + ex.header("Host") + "/pay/h5/" + str(data, "paymentType") + "/" + tradeNo);
        m.put("outTradeNo2", tradeNo);
        return MemberRoutes.reply(200, "下单成功", m);
    }

    /** Sponsor info: bank methods (500/501) go through the pay center (channel 2), the others pay in the app. */
    private static Object sponsor(StubServer.Exchange ex, String bizType, BigDecimal amount) {
        String error = check(ex, amount);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", error == null ? 200 : 400);
        m.put("msg", error == null ? "成功" : error);
        if (error == null) {
            String method = String.valueOf(ex.param("payMethod"));
            boolean bank = method.equals("500") || method.equals("501");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("payChannel", bank ? "2" : "1");
            d.put("fromSys", "YsqProperty");
            d.put("bizType", bizType);
            d.put("bizSubType", "");
            d.put("paymentType", bank ? "palmbank" : method.equals("206") ? "wxpay" : "alipay");
            d.put("orderNo", newOrder(bizType, "SP" + SEQ.incrementAndGet()));
            d.put("authCode", UUID.randomUUID().toString().substring(0, 8));
            d.put("storeKey", "SK_PROPERTY");
            m.put("data", d);
        }
        return m;
    }

    /** An order of the payment pipeline with the pay parameters of method 203 (WeChat) or 102 (Alipay). */
    private static Object order(StubServer.Exchange ex, String bizType, BigDecimal amount) {
        String error = check(ex, amount);
        String method = String.valueOf(ex.param("payMethod"));
        if (error == null && !method.equals("203") && !method.equals("102")) {
            error = "不支持的支付方式";
        }
        if (error != null) {
            return MemberRoutes.reply(400, error, null);
        }
        String orderNo = newOrder(bizType, "PO" + SEQ.incrementAndGet());
        String fee = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("outTradeNo", orderNo);
        d.put("totalFee", fee);
        if (method.equals("203")) {
            d.put("appId", "wx_pay_app");
            d.put("partnerId", "1900000109");
            d.put("prepayId", "wx" + orderNo);
            d.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            d.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            d.put("packageValue", "Sign=WXPay");
            // The sign is the hex of Java's String.hashCode over order number and fee. WeChat Pay
            // signs app-pay parameters with MD5 or HMAC-SHA256 over the sorted fields and the
            // merchant key, so the real service would not accept this value.
            d.put("sign", Integer.toHexString((orderNo + fee).hashCode()));
        } else {
            // Alipay's app-pay orderInfo is a signed string that carries app_id, method,
            // biz_content and sign. This one carries only the trade number, amount and subject,
            // and is unsigned.
            d.put("orderInfo", "out_trade_no=" + orderNo + "&total_amount=" + fee + "&subject=" + bizType);
        }
        return MemberRoutes.reply(200, "下单成功", d);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String check(StubServer.Exchange ex, BigDecimal amount) {
        if (MemberRoutes.memberByToken(ex.param("token")) == null) {
            return "请先登录";
        }
        return amount == null ? "账单不存在" : null;
    }

    /** Sum of the comma-separated fids times count; null when one is unknown. */
    private static BigDecimal amount(Map<String, BigDecimal> prices, String fids, int count) {
        if (fids == null || fids.isEmpty()) {
            return null;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (String fid : fids.split(",")) {
            BigDecimal p = prices.get(fid);
            if (p == null) {
                return null;
            }
            sum = sum.add(p.multiply(new BigDecimal(count)));
        }
        return sum;
    }

    private static BigDecimal cardAmount(StubServer.Exchange ex) {
        try {
            int months = Integer.parseInt(ex.param("monthCount"));
            return months > 0 ? amount(CARDS, ex.param("parkCardFid"), months) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal tempAmount(StubServer.Exchange ex) {
        return MemberRoutes.isEmpty(ex.param("carNo")) ? null : amount(PLACES, ex.param("parkPlaceFid"), 1);
    }
}

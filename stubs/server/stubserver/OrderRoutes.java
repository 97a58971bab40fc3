// Backend stand-in, shop orders: a merchant's shops, its orders per shop and category with paging, counts per category,
// detail and the operations that move an order between categories. Not part of the app.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class OrderRoutes {
    /** An order; category is where it stands (WAIT_PAY, WAIT_CONFIRM, WAIT_PICKED, PICKED, DONE, CANCELED). */
    public static final class Order {
        public final String fid;
        public final String orderNO;
        public final String shopFid;
        /** The code the customer shows on delivery (DELIVERED_CONFIRM must send it). */
        public final String barcode = UUID.randomUUID().toString().substring(0, 8);
        public volatile String category;
        volatile String courierName;
        volatile String courierMobile;
        final int number;

        Order(int seq, String shopFid, String category, int number) {
            this.fid = "O" + seq;
            this.orderNO = "DD" + (20240000 + seq);
            this.shopFid = shopFid;
            this.category = category;
            this.number = number;
        }
    }

    /** Shop fid → {name, owner phone}; orders in the order they came in. */
    public static final Map<String, String[]> SHOPS = new LinkedHashMap<>();
    public static final Map<String, Order> ORDERS = new LinkedHashMap<>();

    static final String[] CATEGORIES = {"WAIT_PAY", "WAIT_CONFIRM", "WAIT_PICKED", "PICKED", "DONE", "CANCELED"};
    static final String[] NAMES = {"待付款", "待确认", "待抢单", "已抢单", "订单成功", "已取消"};
    static final String[] STATUS = {"等待买家付款", "等待商家确认", "等待送货员抢单", "送货中", "交易成功", "交易关闭"};
    /** Per category: its actions as type, target category, button text. */
    static final String[][][] ACTIONS = {
            {{"CANCEL_ORDER", "CANCELED", "取消订单"}},
            {{"CONFIRM_ORDER", "WAIT_PICKED", "确认订单"}, {"CANCEL_ORDER", "CANCELED", "取消订单"}},
            {{"PICK_ORDER", "PICKED", "抢单"}},
            {{"DELIVERED_CONFIRM", "DONE", "确认送达"}, {"logistics", "", "查看物流"}},
            {{"logistics", "", "查看物流"}},
            {}};

    static synchronized void register(StubServer s) {
        SHOPS.clear();
        ORDERS.clear();
        SHOPS.put("S1", new String[]{"宅店家一号店", MemberRoutes.DEMO_PHONE});
        SHOPS.put("S2", new String[]{"宅店家二号店", MemberRoutes.DEMO_PHONE});
        for (int i = 0; i < 12; i++) {
            add("S1", "WAIT_CONFIRM");
        }
        add("S1", "WAIT_PICKED");
        add("S1", "WAIT_PICKED");
        add("S2", "WAIT_PAY");
        add("S2", "PICKED").courierName = "王师傅";
        add("S2", "DONE").courierName = "王师傅";
        String base = "/merchant/shop/v1/";
        s.route(base + "shopManage/shopList.do", OrderRoutes::shopList);
        s.route(base + "order/list.do", OrderRoutes::list);
        s.route(base + "order/categoryStatistic.do", OrderRoutes::statistic);
        s.route(base + "order/det.do", OrderRoutes::detail);
        s.route(base + "order/operate.do", OrderRoutes::operate);
    }

    public static synchronized Order add(String shopFid, String category) {
        Order o = new Order(ORDERS.size() + 1, shopFid, category, ORDERS.size() % 3 + 1);
        ORDERS.put(o.fid, o);
        return o;
    }

    private static synchronized Object shopList(StubServer.Exchange ex) {
        MemberRoutes.Member m = MemberRoutes.memberByToken(ex.param("token"));
        if (m == null) {
            return loggedOut();
        }
        List<Map<String, String>> shops = new ArrayList<>();
        for (Map.Entry<String, String[]> e : SHOPS.entrySet()) {
            if (e.getValue()[1].equals(m.phone)) {
                shops.add(map("fid", e.getKey(), "name", e.getValue()[0]));
            }
        }
        return MemberRoutes.old(200, "成功", shops);
    }

    private static synchronized Object list(StubServer.Exchange ex) {
        List<Order> orders = visible(ex);
        if (orders == null) {
            return loggedOut();
        }
        orders.removeIf(o -> !inCategory(o, ex.param("category")));
        int page = Math.max(1, intParam(ex, "page", 1));
        int size = Math.max(1, intParam(ex, "pageSize", 10));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < orders.size() && i < page * size; i++) {
            rows.add(json(orders.get(i)));
        }
        Map<String, Object> r = MemberRoutes.old(200, "成功", map("orders", rows, "counts", orders.size()));
        ((Map<String, Object>) r.get("other")).put("currpage", page);
        return r;
    }

    private static synchronized Object statistic(StubServer.Exchange ex) {
        List<Order> orders = visible(ex);
        if (orders == null) {
            return loggedOut();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String c : Arrays.asList("ALL", "WAIT_PAY", "WAIT_CONFIRM", "WAIT_PICKED", "PICKED", "WAIT_DELIVER", "WAIT_RECEIVE", "DONE")) {
            if (MemberRoutes.isEmpty(ex.param("category")) || c.equals(ex.param("category"))) {
                counts.put(c, (int) orders.stream().filter(o -> inCategory(o, c)).count());
            }
        }
        return MemberRoutes.old(200, "成功", map("counts", counts));
    }

    private static synchronized Object detail(StubServer.Exchange ex) {
        Order o = order(ex);
        return o == null ? notFound(ex) : MemberRoutes.old(200, "成功", json(o));
    }

    /** category names the category the order moves to; it must be one its actions offer. */
    private static synchronized Object operate(StubServer.Exchange ex) {
        Order o = order(ex);
        if (o == null) {
            return notFound(ex);
        }
        String target = ex.param("category");
        boolean offered = false;
        for (String[] a : ACTIONS[index(o.category)]) {
            offered |= !a[1].isEmpty() && a[1].equals(target);
        }
        if (!offered) {
            return MemberRoutes.old(400, "订单状态已变更，请刷新", null);
        }
        if ("DONE".equals(target) && !o.barcode.equals(ex.param("arrivedBarcode"))) {
            return MemberRoutes.old(400, "核销码不正确", null);
        }
        if ("PICKED".equals(target)) {
            MemberRoutes.Member m = MemberRoutes.memberByToken(ex.param("token"));
            o.courierName = m.name;
            o.courierMobile = m.phone;
        }
        o.category = target;
        Map<String, Object> all = json(o);
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : new String[]{"fid", "orderNO", "categoryInfo", "actions", "statusInfo"}) {
            data.put(k, all.get(k));
        }
        return MemberRoutes.old(200, "操作成功", data);
    }

    /** The orders of the token's shops (only shopId's when given); null when the token is not valid. */
    private static List<Order> visible(StubServer.Exchange ex) {
        MemberRoutes.Member m = MemberRoutes.memberByToken(ex.param("token"));
        if (m == null) {
            return null;
        }
        String shopId = ex.param("shopId");
        List<Order> orders = new ArrayList<>();
        for (Order o : ORDERS.values()) {
            if (SHOPS.get(o.shopFid)[1].equals(m.phone) && (MemberRoutes.isEmpty(shopId) || shopId.equals(o.shopFid))) {
                orders.add(o);
            }
        }
        return orders;
    }

    private static Order order(StubServer.Exchange ex) {
        List<Order> orders = visible(ex);
        Order o = ORDERS.get(String.valueOf(ex.param("fid")));
        return orders != null && orders.contains(o) ? o : null;
    }

    private static Object notFound(StubServer.Exchange ex) {
        return MemberRoutes.memberByToken(ex.param("token")) == null ? loggedOut() : MemberRoutes.old(400, "订单不存在", null);
    }

    private static Object loggedOut() {
        return MemberRoutes.old(401, "登录已失效，请重新登录", null);
    }

    /** The manage tabs group categories: ALL, WAIT_DELIVER (to confirm or pick), WAIT_RECEIVE (picked). */
    static boolean inCategory(Order o, String category) {
        if (MemberRoutes.isEmpty(category) || "ALL".equals(category)) {
            return true;
        }
        if ("WAIT_DELIVER".equals(category)) {
            return o.category.equals("WAIT_CONFIRM") || o.category.equals("WAIT_PICKED");
        }
        return o.category.equals("WAIT_RECEIVE".equals(category) ? "PICKED" : category);
    }

    static Map<String, Object> json(Order o) {
        int i = index(o.category);
        List<Object> actions = new ArrayList<>();
        for (String[] a : ACTIONS[i]) {
            actions.add(map("type", a[0], "category", a[1], "action", a[2]));
        }
        List<Object> products = new ArrayList<>();
        double sum = 0;
        for (int p = 1; p <= o.number; p++) {
            products.add(map("name", "商品" + p, "number", p, "price", String.format("%.2f", 5.0 * p)));
            sum += 5.0 * p * p;
        }
        Map<String, Object> m = map("fid", o.fid, "orderNO", o.orderNO, "shopInfo", map("fid", o.shopFid, "name", SHOPS.get(o.shopFid)[0]));
        m.putAll(map("productsMoney", String.format("%.2f", sum), "orderMoney", String.format("%.2f", sum + 3),
                "orderTime", "2024-05-01 10:" + (10 + o.number), "orderMessage", "请尽快送达"));
        m.putAll(map("categoryInfo", map("code", o.category, "name", NAMES[i]), "actions", actions,
                "statusInfo", map("code", o.category, "name", STATUS[i])));
        m.putAll(map("shipInfo", map("freight", "3.00"), "recAddrInfo", map("name", "李女士", "mobile", "13900000000", "address", "幸福小区1幢101"),
                "products", products));
        if (o.courierName != null) {
            m.put("deliveryInfo", map("deliverPersonInfo", map("name", o.courierName, "mobile", o.courierMobile)));
        }
        return m;
    }

    static int index(String category) {
        return Arrays.asList(CATEGORIES).indexOf(category);
    }

    private static int intParam(StubServer.Exchange ex, String name, int def) {
        try {
            return Integer.parseInt(ex.param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }
}

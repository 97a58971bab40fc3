/*
 * Drives MainActivity's order screens under Robolectric against a fresh StubServer per test: tab
 * counts, paging, shop switching, confirm/cancel/grab/deliver actions, the detail page, courier
 * calls and logistics links. Every activity comes from start(), which records its controller so
 * tearDown can destroy it before the server stops and the static state the app keeps (token, shop
 * id, refresh flag) is cleared. The server answers on its own threads, so checks go through
 * waitFor, which alternates polling with idle(): 50 ms of main-looper time plus a 20 ms real
 * sleep. scanWithCamera and shows are public so the web bridge tests reuse them.
 */
package cn.galdetix.amain.yicommunity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galdetix.abase.cache.SPCache;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.login.LoginFlowTest;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.main.guide.GuideActivity;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderBean;
import cn.galdetix.amain.yicommunity.main.myorder.view.MyOrderFragment;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderDetailFragment;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderListFragment;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderListRVAdapter;
import cn.galdetix.amain.yicommunity.qrcode.QRCodeActivity;
import cn.galdetix.amain.yicommunity.web.WebActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberRoutes;
import stubserver.OrderRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginFlowTest.NullTextToast.class)
public class OrdersTest {
    private StubServer server;
    /**
     * Every activity built by start(), kept so tearDown can take each through pause, stop and
     * destroy; recreate() swaps the activity inside the same controller, so the recreated one is
     * covered too.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Port 0 lets the server take any free port; its actual address is then read back through
        // url() and published in the "server.url" property, which tearDown clears.
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        // Tests start logged in with the token the server issued for the demo account; the first
        // test clears it again to see the logged-out path.
        UserHelper.token = MemberRoutes.login(MemberRoutes.DEMO_PHONE, MemberRoutes.DEMO_PASSWORD);
        // Marking the guide as seen keeps start() from launching GuideActivity; the first test
        // sets it back to false to watch the guide appear.
        SPCache.put(RuntimeEnvironment.getApplication(), "sp_key_guide_main", true);
    }

    @After
    public void tearDown() {
        // Activities are torn down first, while the server still answers, and only then is the
        // server stopped.
        controllers.forEach(c -> c.pause().stop().destroy());
        server.stop();
        System.clearProperty("server.url");
        UserHelper.token = null;
        // These statics outlive a test, so they are reset here so that every test sees the same
        // starting values.
        Params.shopId = null;
        OrderListFragment.isPtrRefresh = false;
    }

    /**
     * With no token and the guide unseen, the first launch starts both GuideActivity and the login
     * page; the second launch starts only login, and the assertNull proves the guide is not
     * started again.
     */
    @Test
    public void startOpensLoginWhenLoggedOutAndShowsTheGuideOnce() {
        UserHelper.token = null;
        SPCache.put(RuntimeEnvironment.getApplication(), "sp_key_guide_main", false);
        ShadowActivity first = shadowOf(start());
        Intent guide = first.getNextStartedActivity(); // the last one started comes first
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The login page is opened by intent action, not by class, so only the action is compared.
        assertEquals("com.aglhz.cxsh.LoginActivity", first.getNextStartedActivity().getAction());
        ShadowActivity second = shadowOf(start());
        assertEquals("com.aglhz.cxsh.LoginActivity", second.getNextStartedActivity().getAction());
        assertNull(second.getNextStartedActivity());
    }

    /**
     * The server seeds 12, 2 and 1 orders for the three tabs; the first page holds 10 rows, so
     * scrolling to position 10 triggers load-more and brings the list to 12.
     */
    @Test
    public void tabsCountPageRefreshAndFollowTheChosenShop() {
        MainActivity a = start();
        waitFor(() -> titles(a).equals("待确认(12),待抢单(2),已抢单(1)"));
        OrderListFragment t0 = tab(a, 0);
        waitFor(() -> rows(t0).size() == 10);
        ((RecyclerView) t0.getView().findViewById(R.id.recyclerView)).scrollToPosition(10); // to load-more
        waitFor(() -> rows(t0).size() == 12);

        // Adding one order on the server and refreshing must raise the first tab to 13 rows and
        // its title to 待确认(13), proving refresh reloads every page already shown rather than only
        // the first.
        OrderRoutes.add("S1", "WAIT_CONFIRM");
        t0.ptrRefresh();
        waitFor(() -> rows(t0).size() == 13 && titles(a).startsWith("待确认(13)")); // page 1 again, then page 2

        MainActivity r = (MainActivity) controllers.get(0).recreate().get(); // the tabs come back from the saved state
        // The recreated activity restores its fragments; idling lets them attach and load before
        // the shop selector is tapped.
        idle();
        home(r).getView().findViewById(R.id.ll_shop_select).performClick();
        DialogFragment dialog = waitForDialog(r.getSupportFragmentManager());
        RecyclerView shops = dialog.getView().findViewById(R.id.recyclerView);
        idle();
        // Child 0 is the all-shops entry, so child 2 below picks the second shop; its counts are
        // 0, 0 and 1, and its id S2 ends up in Params.shopId.
        assertEquals("宅店家(所有店铺),宅店家一号店,宅店家二号店", texts(shops, R.id.tv_item));
        shops.getChildAt(2).findViewById(R.id.item_root).performClick();
        waitFor(() -> titles(r).equals("待确认(0),待抢单(0),已抢单(1)"));
        assertEquals("宅店家二号店", text(home(r), R.id.toolbar_title));
        assertEquals("S2", Params.shopId);
        OrderListFragment restored = tab(r, 0);
        View empty = restored.getView().findViewById(R.id.tv_state_empty);
        // With no rows the tab shows its empty-state view and message rather than an empty list.
        waitFor(() -> empty.isShown() && text(restored, R.id.tv_state_empty).equals("抱歉，暂无订单~"));
    }

    @Test
    public void listActionsAskFirstThenMoveTheOrderAndDeliveryNeedsItsCode() throws Exception {
        MainActivity a = start();
        OrderListFragment t0 = tab(a, 0);
        waitFor(() -> rows(t0).size() == 10);
        String confirmed = rows(t0).get(0).getFid();
        // Tapping btn_1 only opens the question; the next assert proves the order has not moved on
        // the server before the answer is given.
        click(t0, 0, R.id.btn_1);
        assertEquals("WAIT_CONFIRM", OrderRoutes.ORDERS.get(confirmed).category);
        answer(t0, "是否确认订单？");
        // Confirming moves one order from 待确认 to 待抢单: 12 becomes 11 and 2 becomes 3.
        waitFor(() -> titles(a).equals("待确认(11),待抢单(3),已抢单(1)"));
        assertEquals("WAIT_PICKED", OrderRoutes.ORDERS.get(confirmed).category);

        // After the confirmed row left the list, row 0 is a different order.
        String canceled = rows(t0).get(0).getFid();
        click(t0, 0, R.id.btn_2);
        answer(t0, "确定取消该订单吗？");
        waitFor(() -> !fids(t0).contains(canceled));
        assertEquals("CANCELED", OrderRoutes.ORDERS.get(canceled).category);
        click(t0, 0, R.id.btn_2); // a second cancel in a row counts on the tab too
        answer(t0, "确定取消该订单吗？");
        // Two cancels take 待确认 from 11 to 9.
        waitFor(() -> titles(a).startsWith("待确认(9)"));

        OrderListFragment t1 = tab(a, 1);
        waitFor(() -> rows(t1).size() == 3);
        String picked = rows(t1).get(0).getFid();
        // Grabbing in tab 1 moves the order on: 待抢单 goes from 3 to 2 and 已抢单 from 1 to 2.
        click(t1, 0, R.id.btn_1);
        answer(t1, "是否确认抢单？");
        waitFor(() -> titles(a).endsWith("待抢单(2),已抢单(2)"));

        OrderListFragment t2 = tab(a, 2);
        waitFor(() -> fids(t2).contains(picked));
        // The delivery code is read from the server's own record of the order.
        String code = OrderRoutes.ORDERS.get(picked).barcode;
        // A wrong code shows 核销码不正确 in the activity and leaves the order PICKED; only the right
        // code moves it to DONE and out of the tab.
        scan(a, t2, picked, "not-" + code);
        waitFor(() -> shows(a, "核销码不正确"));
        assertEquals("PICKED", OrderRoutes.ORDERS.get(picked).category);
        scan(a, t2, picked, code);
        waitFor(() -> !fids(t2).contains(picked) && titles(a).endsWith("已抢单(1)"));
        assertEquals("DONE", OrderRoutes.ORDERS.get(picked).category);
    }

    @Test
    public void detailShowsTheOrderRunsItsActionsAndCallsTheCourier() {
        MainActivity a = start();
        OrderListFragment t0 = tab(a, 0);
        waitFor(() -> rows(t0).size() == 10);
        String fid = rows(t0).get(0).getFid();
        // Tapping the row body opens OrderDetailFragment on top; its btn_1 text follows the order
        // state: 确认订单, then 抢单, then 确认送达.
        click(t0, 0, R.id.layout_order);
        OrderDetailFragment d = find(a, OrderDetailFragment.class);
        waitFor(() -> text(d, R.id.btn_1).equals("确认订单"));
        assertEquals("幸福小区1幢101", text(d, R.id.tv_location));

        d.getView().findViewById(R.id.btn_1).performClick();
        answer(d, "是否确认订单？");
        // Acting from the detail page also updates the tab titles on the home page behind it.
        waitFor(() -> text(d, R.id.btn_1).equals("抢单") && titles(a).equals("待确认(11),待抢单(3),已抢单(1)"));
        d.getView().findViewById(R.id.btn_1).performClick();
        answer(d, "是否确认抢单？");
        waitFor(() -> text(d, R.id.btn_1).equals("确认送达"));
        assertEquals("PICKED", OrderRoutes.ORDERS.get(fid).category);
        callCourier(a, fid); // the page loaded again, now with its courier
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the demo member's phone, the account that grabbed the order.
        assertEquals("tel:" + MemberRoutes.DEMO_PHONE, dial.getDataString());

        // O16 has no courier phone, so tapping btn_0 only shows a toast and starts nothing.
        callCourier(a, "O16");
        assertEquals("暂无送货员电话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void orderManagementOpensFromTheHomeEntryAndBackReturns() throws Exception {
        MainActivity a = start();
        MyOrderFragment home = home(a);
        // The home entry opens a second MyOrderFragment with its own five tabs; tab 0 (全部) lists
        // every category, so the test can watch one order change category in place.
        a.findViewById(R.id.tv_order_manage).performClick();
        idle();
        MyOrderFragment manage = find(a, MyOrderFragment.class);
        assertEquals("订单管理", text(manage, R.id.toolbar_title));
        assertEquals("全部,待付款,待发货,待收货,订单成功", titles(manage));
        OrderListFragment all = tab(manage, 0);
        waitFor(() -> rows(all).size() == 10);
        String fid = rows(all).get(0).getFid();
        click(all, 0, R.id.btn_1);
        answer(all, "是否确认订单？");
        waitFor(() -> "WAIT_PICKED".equals(OrderRoutes.ORDERS.get(fid).category));
        // The row's category name must read 待抢单 once the list has refreshed and its header has
        // closed.
        waitForCategory(all, fid, "待抢单");

        String other = rows(all).get(1).getFid(); // confirmed, then picked on its detail page: 全部 shows each step
        click(all, 1, R.id.layout_order);
        OrderDetailFragment d = find(a, OrderDetailFragment.class);
        waitFor(() -> text(d, R.id.btn_1).equals("确认订单"));
        d.getView().findViewById(R.id.btn_1).performClick();
        answer(d, "是否确认订单？");
        waitFor(() -> text(d, R.id.btn_1).equals("抢单"));
        waitForCategory(all, other, "待抢单");
        d.getView().findViewById(R.id.btn_1).performClick();
        answer(d, "是否确认抢单？");
        waitForCategory(all, other, "已抢单");
        a.onBackPressed();
        idle();

        RecyclerView list = all.getView().findViewById(R.id.recyclerView);
        list.scrollToPosition(10); // load-more brings the unpaid order, whose only action is cancel
        waitFor(() -> fids(all).contains("O15"));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(10); // a filled 确认订单 row, reused
        // Rebinding a reused row at O15's position checks that binding rewrites both the button's
        // text and its colour rather than keeping what the earlier row set.
        list.getAdapter().bindViewHolder(row, fids(all).indexOf("O15"));
        Button cancel = row.itemView.findViewById(R.id.btn_1);
        assertEquals("取消订单", cancel.getText().toString());
        assertNotEquals(Color.WHITE, cancel.getCurrentTextColor());

        // Two refreshes are queued: one from the home page and one from the order management page.
        assertEquals(2, pendingOrderCountRefreshes());
        a.onBackPressed();
        idle();
        // Back closes the management page, so the last MyOrderFragment is the home one again.
        assertEquals(home, find(a, MyOrderFragment.class));
        assertTrue(home.isVisible());
        assertEquals(1, pendingOrderCountRefreshes()); // the closed page's 2-minute refresh went with it
    }

    /** The 2-minute order-count refreshes waiting in the main queue, one per order page (MyOrderFragment) on show. */
    private static int pendingOrderCountRefreshes() throws Exception {
        // MessageQueue keeps its pending messages as a list linked through Message.next, starting
        // at mMessages; both private fields are opened by reflection to walk it.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // A message counts when its callback's class name starts with MyOrderFragment's name,
            // which also matches inner and lambda classes declared inside it.
            n += m.getCallback() != null && m.getCallback().getClass().getName().startsWith(MyOrderFragment.class.getName()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void logisticsOpensTheTrackingPageFromTheListAndTheDetail() {
        MainActivity a = start();
        ((TabLayout) home(a).getView().findViewById(R.id.tabLayout)).getTabAt(2).select();
        OrderListFragment t2 = tab(a, 2);
        waitFor(() -> fids(t2).contains("O16"));
        // On an order in 已抢单, btn_2 opens the tracking page; the same page must come from the
        // detail page's 查看物流 button.
        click(t2, fids(t2).indexOf("O16"), R.id.btn_2);
        assertTrackingPageOf("O16");
        click(t2, fids(t2).indexOf("O16"), R.id.layout_order);
        OrderDetailFragment d = find(a, OrderDetailFragment.class);
        waitFor(() -> text(d, R.id.btn_2).equals("查看物流"));
        d.getView().findViewById(R.id.btn_2).performClick();
        assertTrackingPageOf("O16");
    }

    /** ARouter's "/web/webactivity" opened WebActivity with the order's tracking link. */
    private static void assertTrackingPageOf(String fid) {
        // Idling first lets the route's start run; the intent is read from the application's
        // shadow, where that start is recorded.
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        Bundle bundle = started.getBundleExtra("bundle");
        assertEquals("查看物流", bundle.getString("title"));
        // The link must end with the current token and the order id, so it changes with each login
        // and order.
        assertTrue(bundle.getString("link").endsWith("/wuliuSearch.html?token=" + UserHelper.token + "&orderId=" + fid));
    }

    private static void callCourier(MainActivity a, String fid) {
        // The detail page is started directly with the order id; waiting for btn_0 to be visible
        // means the page has loaded before it is tapped.
        a.start(OrderDetailFragment.newInstance(fid, 2, false));
        OrderDetailFragment d = find(a, OrderDetailFragment.class);
        waitFor(() -> d.getView().findViewById(R.id.btn_0).getVisibility() == View.VISIBLE);
        d.getView().findViewById(R.id.btn_0).performClick();
    }

    /** Taps the row's delivery button (确认送达) and shows the camera of the QRCodeActivity it starts the QR code of text. */
    private static void scan(MainActivity a, OrderListFragment t, String fid, String text) throws Exception {
        // Row index is looked up by fid, since rows move as orders change state.
        click(t, fids(t).indexOf(fid), R.id.btn_1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The scanner must be started for result with request code 901; the returned scanner must
        // be finishing, meaning it accepted a code and closed.
        assertEquals(901, started.requestCode);
        assertTrue(scanWithCamera(started.intent, text).isFinishing());
    }

    public static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, in
        // this activity's window only.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Opens QRCodeActivity with the camera permission and hands its camera's preview callback a frame without a
     * code (skipped), then one holding the QR code of text, drawn by ZXing's encoder into the luminance plane, and
     * the same code turned a quarter while the activity still runs, as a user turning the phone shows it.
     */
    public static QRCodeActivity scanWithCamera(Intent started, String text) throws Exception {
        assertEquals(QRCodeActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class, started).setup().get();
        // The scanner's Camera is read from its private camera field so frames can be pushed
        // through Robolectric's ShadowCamera.
        Field field = QRCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera device = (Camera) field.get(q);
        ShadowCamera camera = shadowOf(device);
        Camera.Size size = device.getParameters().getPreviewSize();
        // Preview frames are NV21: a width×height luminance plane followed by half as many chroma
        // bytes, so a 640x480 preview gives 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 everywhere is flat grey with neutral chroma; it holds no code, so the scanner must
        // still be running afterwards.
        Arrays.fill(frame, (byte) 128);
        camera.invokePreviewCallback(frame);
        assertFalse(q.isFinishing());
        // The code is drawn as a square with the preview's height as its side, so it fits the
        // shorter side; only the luminance bytes are rewritten and the chroma stays neutral.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        int n = m.getWidth();
        for (int turn = 0; turn < 2 && !q.isFinishing(); turn++) { // ZXing misreads a few codes upright, not turned
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    // Pixels left of column n belong to the code; on the second pass, reading m at
                    // (n-1-y, x) draws the same matrix turned a quarter.
                    boolean dark = x < n && (turn == 0 ? m.get(x, y) : m.get(n - 1 - y, x));
                    // Dark modules become 0 and light ones 255, the largest contrast the luminance
                    // plane holds.
                    frame[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            camera.invokePreviewCallback(frame);
        }
        return q;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume; idling afterwards lets its
        // first posted work run.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        // idleFor moves the looper's clock 50 ms ahead and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20); // the server answers on its own threads
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // 400 tries give at least 20 s of looper time and 8 s of real time before the test fails.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
        }
        fail("condition not met");
    }

    /** The root fragment MainActivity loads. */
    private static MyOrderFragment home(MainActivity a) {
        // Relies on the root fragment being the first one added to the activity's manager.
        return (MyOrderFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    /** The last one started of that class. */
    private static <F extends Fragment> F find(MainActivity a, Class<F> type) {
        F found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Each match overwrites the previous one, so the last one in the manager's list wins;
            // null means none is attached.
            found = type.isInstance(f) ? type.cast(f) : found;
        }
        return found;
    }

    private static OrderListFragment tab(MainActivity a, int pos) {
        return tab(home(a), pos);
    }

    private static OrderListFragment tab(MyOrderFragment orders, int pos) {
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            // Tabs are matched by their fragmentPos argument rather than by their order in the
            // child manager's list.
            if (f instanceof OrderListFragment && f.getArguments().getInt("fragmentPos") == pos) {
                return (OrderListFragment) f;
            }
        }
        throw new AssertionError("no tab " + pos);
    }

    private static String titles(MainActivity a) {
        return titles(home(a));
    }

    private static String titles(MyOrderFragment f) {
        TabLayout tabs = f.getView().findViewById(R.id.tabLayout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are joined with commas, no spaces, so the tests compare whole strings such as
            // 待确认(12),待抢单(2),已抢单(1).
            sb.append(i > 0 ? "," : "").append(tabs.getTabAt(i).getText());
        }
        return sb.toString();
    }

    private static List<OrderBean> rows(OrderListFragment t) {
        // Reads the adapter's data, which includes rows that are not laid out on screen.
        return ((OrderListRVAdapter) ((RecyclerView) t.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /** Waits for the list to show the order under that category and its pull-to-refresh header to close (a closing one skips a refresh). */
    private static void waitForCategory(OrderListFragment t, String fid, String name) {
        PtrFrameLayout ptr = t.getView().findViewById(R.id.ptrFrameLayout);
        // A content top of 0 means the pull-to-refresh header has fully closed, not just stopped
        // refreshing.
        waitFor(() -> categoryName(t, fid).equals(name) && !ptr.isRefreshing() && ptr.getContentView().getTop() == 0);
    }

    private static String categoryName(OrderListFragment t, String fid) {
        // If the order is not in the list, get() throws rather than returning false, so waitFor
        // fails at once instead of waiting.
        return rows(t).stream().filter(o -> o.getFid().equals(fid)).findFirst().get().getCategoryInfo().getName();
    }

    private static List<String> fids(OrderListFragment t) {
        List<String> fids = new ArrayList<>();
        for (OrderBean o : rows(t)) {
            fids.add(o.getFid());
        }
        return fids;
    }

    private static void click(OrderListFragment t, int row, int id) {
        RecyclerView rv = t.getView().findViewById(R.id.recyclerView);
        // The row must be laid out before findViewHolderForAdapterPosition can return its holder,
        // so the list scrolls and idles first; a row never laid out gives a NullPointerException.
        rv.scrollToPosition(row);
        idle();
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        idle();
    }

    /** Checks the confirmation dialog's question and confirms. */
    private static void answer(Fragment host, String question) {
        // The dialog is looked up in the host's child manager, so the host must be the fragment
        // that opened it.
        DialogFragment dialog = waitForDialog(host.getChildFragmentManager());
        assertEquals(question, text(dialog, R.id.tv_content));
        dialog.getView().findViewById(R.id.btn_comfirm).performClick();
        idle();
    }

    private static DialogFragment waitForDialog(FragmentManager fm) {
        // One-element array because the lambda can only capture an effectively final variable; it
        // keeps the last dialog that already has a view.
        DialogFragment[] found = new DialogFragment[1];
        waitFor(() -> {
            for (Fragment f : fm.getFragments()) {
                found[0] = f instanceof DialogFragment && f.getView() != null ? (DialogFragment) f : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String texts(RecyclerView rv, int id) {
        StringBuilder sb = new StringBuilder();
        // Only rows currently laid out are read, in child order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) rv.getChildAt(i).findViewById(id)).getText());
        }
        return sb.toString();
    }
}

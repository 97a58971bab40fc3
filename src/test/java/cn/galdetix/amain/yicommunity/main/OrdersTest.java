package cn.galdetix.amain.yicommunity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galdetix.abase.cache.SPCache;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.main.guide.GuideActivity;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderBean;
import cn.galdetix.amain.yicommunity.main.myorder.view.MyOrderFragment;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderDetailFragment;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderListFragment;
import cn.galdetix.amain.yicommunity.main.myorder.view.OrderListRVAdapter;
import cn.galdetix.amain.yicommunity.qrcode.QRCodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberRoutes;
import stubserver.OrderRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private StubServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        UserHelper.token = MemberRoutes.login(MemberRoutes.DEMO_PHONE, MemberRoutes.DEMO_PASSWORD);
        SPCache.put(RuntimeEnvironment.getApplication(), "sp_key_guide_main", true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("server.url");
        UserHelper.token = null;
        Params.shopId = null;
        OrderListFragment.isPtrRefresh = false;
    }

    @Test
    public void startOpensLoginWhenLoggedOutAndShowsTheGuideOnce() {
        UserHelper.token = null;
        SPCache.put(RuntimeEnvironment.getApplication(), "sp_key_guide_main", false);
        ShadowActivity first = shadowOf(start());
        Intent guide = first.getNextStartedActivity(); // the last one started comes first
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("com.aglhz.cxsh.LoginActivity", first.getNextStartedActivity().getAction());
        assertNull(shadowOf(start()).getNextStartedActivity());

        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        View page = g.findViewById(R.id.iv_guide);
        for (int i = 0; i < 3; i++) {
            page.performClick();
        }
        assertFalse(g.isFinishing());
        page.performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void tabsCountPageRefreshAndFollowTheChosenShop() {
        MainActivity a = start();
        waitFor(() -> titles(a).equals("待确认(12),待抢单(2),已抢单(1)"));
        OrderListFragment t0 = tab(a, 0);
        waitFor(() -> rows(t0).size() == 10);
        RecyclerView rv = t0.getView().findViewById(R.id.recyclerView);
        rv.scrollToPosition(10);
        waitFor(() -> rows(t0).size() == 12);

        OrderRoutes.add("S1", "WAIT_CONFIRM");
        t0.ptrRefresh();
        waitFor(() -> rows(t0).size() == 10 && titles(a).startsWith("待确认(13)"));

        MyOrderFragment home = (MyOrderFragment) a.getSupportFragmentManager().getFragments().get(0);
        home.getView().findViewById(R.id.ll_shop_select).performClick();
        DialogFragment dialog = waitForDialog(a.getSupportFragmentManager());
        RecyclerView shops = dialog.getView().findViewById(R.id.recyclerView);
        idle();
        assertEquals("宅店家(所有店铺),宅店家一号店,宅店家二号店", texts(shops, R.id.tv_item));
        shops.getChildAt(2).findViewById(R.id.item_root).performClick();
        waitFor(() -> titles(a).equals("待确认(0),待抢单(0),已抢单(1)"));
        assertEquals("宅店家二号店", ((TextView) home.getView().findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("S2", Params.shopId);
        waitFor(() -> shown(t0.getView(), "抱歉，暂无订单~"));
    }

    @Test
    public void listActionsAskFirstThenMoveTheOrderAndDeliveryNeedsItsCode() {
        MainActivity a = start();
        OrderListFragment t0 = tab(a, 0);
        waitFor(() -> rows(t0).size() == 10);
        String confirmed = rows(t0).get(0).getFid();
        click(t0, 0, R.id.btn_1);
        assertEquals("WAIT_CONFIRM", OrderRoutes.ORDERS.get(confirmed).category);
        answer(t0, "是否确认订单？");
        waitFor(() -> titles(a).equals("待确认(11),待抢单(3),已抢单(1)"));
        assertEquals("WAIT_PICKED", OrderRoutes.ORDERS.get(confirmed).category);

        String canceled = rows(t0).get(0).getFid();
        click(t0, 0, R.id.btn_2);
        answer(t0, "确定取消该订单吗？");
        waitFor(() -> titles(a).startsWith("待确认(10)") && !fids(t0).contains(canceled));
        assertEquals("CANCELED", OrderRoutes.ORDERS.get(canceled).category);

        OrderListFragment t1 = tab(a, 1);
        waitFor(() -> rows(t1).size() == 3);
        String picked = rows(t1).get(0).getFid();
        click(t1, 0, R.id.btn_1);
        answer(t1, "是否确认抢单？");
        waitFor(() -> titles(a).equals("待确认(10),待抢单(2),已抢单(2)"));

        OrderListFragment t2 = tab(a, 2);
        waitFor(() -> fids(t2).contains(picked));
        String code = OrderRoutes.ORDERS.get(picked).barcode;
        assertFalse(scan(a, t2, picked, "not-" + code));
        assertEquals("PICKED", OrderRoutes.ORDERS.get(picked).category);
        assertTrue(scan(a, t2, picked, code));
        waitFor(() -> !fids(t2).contains(picked) && titles(a).endsWith("已抢单(1)"));
        assertEquals("DONE", OrderRoutes.ORDERS.get(picked).category);
    }

    @Test
    public void detailShowsTheOrderRunsItsActionsAndCallsTheCourier() {
        MainActivity a = start();
        OrderListFragment t0 = tab(a, 0);
        waitFor(() -> rows(t0).size() == 10);
        String fid = rows(t0).get(0).getFid();
        click(t0, 0, R.id.layout_order);
        OrderDetailFragment d = top(a);
        waitFor(() -> text(d, R.id.btn_1).equals("确认订单"));
        assertEquals("订单详情", text(d, R.id.toolbar_title));
        assertEquals("幸福小区1幢101", text(d, R.id.tv_location));

        d.getView().findViewById(R.id.btn_1).performClick();
        answer(d, "是否确认订单？");
        waitFor(() -> text(d, R.id.btn_1).equals("抢单") && titles(a).equals("待确认(11),待抢单(3),已抢单(1)"));
        d.getView().findViewById(R.id.btn_1).performClick();
        answer(d, "是否确认抢单？");
        waitFor(() -> d.getView().findViewById(R.id.btn_0).getVisibility() == View.VISIBLE);
        assertEquals("PICKED", OrderRoutes.ORDERS.get(fid).category);
        d.getView().findViewById(R.id.btn_0).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + MemberRoutes.DEMO_PHONE, dial.getDataString());

        a.start(OrderDetailFragment.newInstance("O16", 2, false));
        OrderDetailFragment courierWithoutPhone = top(a);
        waitFor(() -> courierWithoutPhone.getView().findViewById(R.id.btn_0).getVisibility() == View.VISIBLE);
        courierWithoutPhone.getView().findViewById(R.id.btn_0).performClick();
        assertEquals("暂无送货员电话", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void manageModeShowsTheManageTabs() {
        MainActivity a = start();
        a.start(MyOrderFragment.newInstance(true));
        idle();
        MyOrderFragment manage = top(a);
        assertEquals("订单管理", text(manage, R.id.toolbar_title));
        TabLayout tabs = manage.getView().findViewById(R.id.tabLayout);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            sb.append(tabs.getTabAt(i).getText()).append(i + 1 < tabs.getTabCount() ? "," : "");
        }
        assertEquals("全部,待付款,待发货,待收货,订单成功", sb.toString());
    }

    /** Taps the row's delivery button, checks QRCodeActivity is started and feeds it the QR code of text. */
    private boolean scan(MainActivity a, OrderListFragment t, String fid, String text) {
        click(t, fids(t).indexOf(fid), R.id.btn_1);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(901, started.requestCode);
        QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        assertFalse(q.onFrame(blank));
        assertTrue(q.onFrame(qr(text)));
        assertTrue(q.isFinishing());
        for (int i = 0; i < 40; i++) {
            idle();
            if (!fids(t).contains(fid)) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return b;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private MainActivity start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
        }
        fail("condition not met");
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F top(MainActivity a) {
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        return (F) fs.get(fs.size() - 1);
    }

    private static OrderListFragment tab(MainActivity a, int pos) {
        MyOrderFragment home = (MyOrderFragment) a.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof OrderListFragment && f.getArguments().getInt("fragmentPos") == pos) {
                return (OrderListFragment) f;
            }
        }
        throw new AssertionError("no tab " + pos);
    }

    private static String titles(MainActivity a) {
        TabLayout tabs = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tabLayout);
        return tabs.getTabAt(0).getText() + "," + tabs.getTabAt(1).getText() + "," + tabs.getTabAt(2).getText();
    }

    private static List<OrderBean> rows(OrderListFragment t) {
        return ((OrderListRVAdapter) ((RecyclerView) t.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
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
        rv.scrollToPosition(row);
        idle();
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        idle();
    }

    /** Checks the confirmation dialog's question and confirms. */
    private static void answer(Fragment host, String question) {
        DialogFragment dialog = waitForDialog(host.getChildFragmentManager());
        assertEquals(question, ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
        dialog.getView().findViewById(R.id.btn_comfirm).performClick();
        idle();
    }

    private static DialogFragment waitForDialog(FragmentManager fm) {
        DialogFragment[] found = new DialogFragment[1];
        waitFor(() -> {
            for (Fragment f : fm.getFragments()) {
                if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) {
                    found[0] = (DialogFragment) f;
                }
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
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) rv.getChildAt(i).findViewById(id)).getText());
        }
        return sb.toString();
    }

    private static boolean shown(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shown(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}

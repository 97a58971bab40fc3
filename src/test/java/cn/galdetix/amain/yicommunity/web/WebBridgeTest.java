package cn.galdetix.amain.yicommunity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.acommon.apayment.Params;
import cn.galdetix.acommon.apayment.PaySelectFragment;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.cxsh.CxshApi;
import cn.galdetix.amain.yicommunity.login.LoginActivity;
import cn.galdetix.amain.yicommunity.login.LoginFlowTest;
import cn.galdetix.amain.yicommunity.main.OrdersTest;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.MemberRoutes;
import stubserver.StubServer;
import stubserver.WebRoutes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page (opened as order logistics opens it) and each call its JavaScript bridge takes, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginFlowTest.NullTextToast.class)
public class WebBridgeTest {
    private static final String LINK = "https://m.shop.example/mall/h5/html/wuliuSearch.html?orderId=1";
    private StubServer server;
    private WebActivity activity;
    private WebFragment page;
    private ShadowWebView web;
    private JavaScriptObject js;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        UserHelper.token = MemberRoutes.login(MemberRoutes.DEMO_PHONE, MemberRoutes.DEMO_PASSWORD);
        WebFragment.rootLink = "https://m.app-host.example/ysq/h5/cxsh/index.html?version=v3";
        Bundle bundle = new Bundle();
        bundle.putString("link", LINK);
        bundle.putString("title", "查看物流");
        bundle.putBoolean("toolbar_color_is_white", true);
        open(bundle);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.url");
    }

    /** Opens the page the way ARouter does for "/web/webactivity": the generated route table names the activity. */
    private void open(Bundle bundle) throws Exception {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        ((IRouteRoot) Class.forName("com.alibaba.android.arouter.routes.ARouter$$Root$$amain").newInstance()).loadInto(groups);
        Map<String, RouteMeta> routes = new HashMap<>();
        groups.get("web").newInstance().loadInto(routes);
        RouteMeta meta = routes.get("/web/webactivity");
        assertEquals(RouteType.ACTIVITY, meta.getType());
        assertEquals(WebActivity.class, meta.getDestination());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("bundle", bundle);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_web);
        WebView view = page.getView().findViewById(R.id.wv_web);
        web = shadowOf(view);
        js = (JavaScriptObject) web.getJavascriptInterface("Android");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment top() {
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) top = f;
        }
        return top;
    }

    private Params shownOrder() throws Exception {
        Field f = PaySelectFragment.class.getDeclaredField("params");
        f.setAccessible(true);
        return (Params) f.get(top());
    }

    private long paySelectPages() {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PaySelectFragment).count();
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALog")) {
            if (item.msg.startsWith(msg)) return true;
        }
        return false;
    }

    @Test
    public void pageShowsBundleLinkOrRootLink() throws Exception {
        assertEquals(LINK, web.getLastLoadedUrl());
        assertEquals("查看物流", ((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString());
        open(new Bundle());
        assertEquals(WebFragment.rootLink, web.getLastLoadedUrl());
    }

    @Test
    public void bridgeReadsAndWritesMemberState() {
        UserHelper.setUserInfo(new Gson().fromJson("{\"id\":\"M7\",\"token\":\"T7\"}", UserHelper.UserInfo.class));
        UserHelper.setAccount("13800000001", "pw1");
        assertEquals("T7", js.getToken());
        assertEquals("M7", js.getMemberId());
        assertTrue(js.getMemberInfo().contains("\"M7\""));
        assertEquals("13800000001", js.getLoginAccount());
        assertEquals("pw1", js.getLoginPassword());
        js.setPaySucceedResultType("back");
        js.setPayFailResultType("stay");
        assertEquals("back", UserHelper.paySucceedResultType);
        assertEquals("stay", UserHelper.payFailResultType);
        js.setRedirectUrl("https://m.example/next");
        assertEquals("https://m.example/next", js.getRedirectUrl());
        assertEquals("", js.getRedirectUrl());
        assertTrue(js.getAppVersion().contains("\"versionCode\":102,\"versionName\":\"1.0.2\""));
        assertEquals("{\"isTest\":false,\"isTestEnvironment\":false}", js.getEnvironment());
        js.setEnvironment();
        assertEquals("{\"isTest\":false,\"isTestEnvironment\":true}", js.getEnvironment());
        assertNull(UserHelper.token);
        assertEquals("", js.getMemberInfo());
        UserHelper.token = "T8";
        js.logout();
        assertEquals("", js.getMemberId());
        assertNull(js.getToken());
    }

    @Test
    public void bridgeOpensPagesScansAndNavigates() throws Exception {
        js.toLogin();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("action"));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        js.toRegister();
        assertEquals("register", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
        js.permissions();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.galdetix.amain", settings.getDataString());
        js.showTips("已复制", 0);
        await(() -> "已复制".equals(ShadowToast.getTextOfLatestToast()));

        js.scanCode("pick");
        OrdersTest.scanWithCamera(shadowOf(activity).getNextStartedActivityForResult().intent, "C\"1");
        assertEquals("scanCodeResult(\"pick\",\"C\\\"1\")", web.getLastEvaluatedJavascript());

        web.pushEntryToHistory(LINK);
        web.pushEntryToHistory("https://m.shop.example/2");
        js.goBack();
        js.goForward();
        js.reload();
        js.setTopbarVisibe("false");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, page.getView().findViewById(R.id.toolbar).getVisibility());
        web.performSuccessfulPageLoadClientCallbacks();
        js.reNewLaunch();
        shadowOf(getMainLooper()).idle();
        assertEquals(WebFragment.rootLink, web.getLastLoadedUrl());
        assertTrue(web.wasClearCacheCalled());
        shadowOf(getMainLooper()).idle();
        assertTrue(web.wasClearHistoryCalled());
        js.reLaunch();
        shadowOf(getMainLooper()).idle();
        assertEquals(LINK, web.getLastLoadedUrl());

        js.appUpdate(true);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("BaseDialogFragment") != null);
        js.webFinish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageToBase64AndBackToTheMediaStore() throws Exception {
        File img = new File(activity.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(img)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] base64 = new String[1];
        Thread bridge = new Thread(() -> base64[0] = js.getImgBase64(img.getPath(), 0, 0));
        bridge.start();
        await(() -> !bridge.isAlive());

        js.saveImgToMedia("saved.jpg", base64[0]);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.jpg");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertArrayEquals(Base64.decode(base64[0], Base64.DEFAULT), bytes);
        assertEquals(40, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void selectPayTypeAndAppPaysFromThePage() throws Exception {
        js.selectPayType("商品", "30", "C001", "ysq_mall_order_pay", "", "wxpay", "", "O1", "", "YsqMall", "");
        await(() -> top() instanceof PaySelectFragment);
        Params p = shownOrder();
        assertEquals(Arrays.asList("30", "C001", "O1", 2), Arrays.asList(p.money, p.communityCode, p.orderNo, p.sponsor));

        // the pay parameters are parsed, then the apps answer not installed: the page's user is told and the spinner goes
        js.appWeixinPay("{\"outTradeNo\":\"W1\",\"appId\":\"wx1\",\"prepayId\":\"p1\"}");
        await(() -> OrdersTest.shows(activity, "未安装微信，无法支付"));
        assertTrue(logged("2.解析 成功-------->{\"outTradeNo\":\"W1\""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        js.appAliPay("{\"outTradeNo\":\"A1\",\"orderInfo\":\"out_trade_no=A1\"}");
        await(() -> OrdersTest.shows(activity, "未安装支付宝，无法支付"));
        js.appWeixinPay("{\"code\":500}");
        await(() -> logged("2.解析 失败------->500"));
    }

    @Test
    public void merchantPaymentsSendEncryptedOrdersOneAtATime() throws Exception {
        js.rechargePay("账户充值", "100", "C001", "MF1", "AF1", "206", "RT1");
        await(() -> top() instanceof PaySelectFragment);
        Params p = shownOrder();
        assertEquals("merchant_account_recharge", p.bizType);
        assertEquals("账户充值 100 2", p.content + " " + p.money + " " + p.sponsor);
        assertEquals("RT1", WebRoutes.ORDERS.get(p.orderNo).get("rechargeTypeFid").getAsString());

        CxshApi api = new CxshApi();
        api.parkTicketBuy(page, "停车票", "20", "C001", "MF1", "AF1", "206", "PT1", "0");
        await(() -> OrdersTest.shows(activity, "购买数量有误"));
        // the refused order freed the api; of two calls at once only the first is sent
        api.parkTicketBuy(page, "停车票", "20", "C001", "MF1", "AF1", "206", "PT1", "2");
        api.parkTicketBuy(page, "停车票", "20", "C001", "MF1", "AF1", "206", "PT9", "3");
        await(() -> paySelectPages() == 2);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, paySelectPages());
        assertEquals(2, WebRoutes.ORDERS.size());
        p = shownOrder();
        assertEquals("merchant_park_ticket_buy", p.bizType);
        assertEquals("2", WebRoutes.ORDERS.get(p.orderNo).get("count").getAsString());
    }
}

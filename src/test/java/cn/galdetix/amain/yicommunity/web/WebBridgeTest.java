/*
 * Opens WebActivity through the ARouter route that order logistics uses, then calls each method of
 * the JavaScriptObject the page registers as "Android", checking member state, navigation,
 * scanning, images and payments against StubServer. open() fills the shared fields (activity,
 * page, web shadow, js) that every helper reads, and setUp sets rootLink before the first open.
 * bridge() runs each call on a thread of its own while await keeps idling the main looper, so
 * calls that post work to the main thread can finish. Payment steps follow the pay select, check
 * and result fragments by reading top(), the last visible fragment.
 */
package cn.galdetix.amain.yicommunity.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.acommon.apayment.Params;
import cn.galdetix.acommon.apayment.PayCheckFragment;
import cn.galdetix.acommon.apayment.PayResultedFragment;
import cn.galdetix.acommon.apayment.PaySelectFragment;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.login.LoginActivity;
import cn.galdetix.amain.yicommunity.login.LoginFlowTest;
import cn.galdetix.amain.yicommunity.main.OrdersTest;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.MemberRoutes;
import stubserver.PayRoutes;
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
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebFragment page;
    private ShadowWebView web;
    private JavaScriptObject js;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        UserHelper.token = MemberRoutes.login(MemberRoutes.DEMO_PHONE, MemberRoutes.DEMO_PASSWORD);
        // The root link is set before the page opens; tests compare against it wherever the page
        // falls back to or resets to it.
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

    /** Opens the page through ARouter's "/web/webactivity", as order logistics does. */
    private void open(Bundle bundle) {
        // Under Robolectric the route only records the started intent, so the activity is built
        // from that intent by hand.
        ARouter.getInstance().build("/web/webactivity").withBundle("bundle", bundle).navigation();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        activity = controller.get();
        page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_web);
        WebView view = page.getView().findViewById(R.id.wv_web);
        web = shadowOf(view);
        // The bridge object is the one registered under "Android", the same one the page's
        // JavaScript reaches.
        js = (JavaScriptObject) web.getJavascriptInterface("Android");
    }

    /** Calls the bridge as the WebView does, on a thread of its own, and hands back what the call returned. */
    private static <T> T bridge(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Waiting idles the main looper, so a bridge call blocked on main-thread work still
        // completes; task.get rethrows any failure wrapped in ExecutionException.
        await(task::isDone);
        return task.get();
    }

    private static void bridge(Runnable call) throws Exception {
        // Executors.callable wraps the Runnable so it returns null and shares the same
        // thread-and-wait path.
        bridge(Executors.callable(call));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus 10 ms sleeps gives about 5 s; the assert after the loop
        // turns a timeout into a failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment top() {
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Visible fragments are scanned in list order, so the last visible one is the one on
            // top.
            if (f.isVisible()) top = f;
        }
        return top;
    }

    private Params shownOrder() throws Exception {
        Field f = PaySelectFragment.class.getDeclaredField("params");
        f.setAccessible(true);
        // Reads the private params of the page on top; it only works while a PaySelectFragment is
        // on top.
        return (Params) f.get(top());
    }

    private long paySelectPages() {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PaySelectFragment).count();
    }

    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALog")) {
            // Matches messages logged under the ALog tag by prefix.
            if (item.msg.startsWith(msg)) return true;
        }
        return false;
    }

    @Test
    public void pageShowsBundleLinkOrRootLink() throws Exception {
        assertEquals(LINK, web.getLastLoadedUrl());
        assertEquals("查看物流", ((TextView) page.getView().findViewById(R.id.toolbar_title)).getText().toString());
        // A bundle without a link makes the page load rootLink.
        open(new Bundle());
        assertEquals(WebFragment.rootLink, web.getLastLoadedUrl());
    }

    @Test
    public void bridgeReadsAndWritesMemberState() throws Exception {
        UserHelper.setUserInfo(new Gson().fromJson("{\"id\":\"M7\",\"token\":\"T7\"}", UserHelper.UserInfo.class));
        UserHelper.setAccount("13800000001", "pw1");
        assertEquals("T7", bridge(() -> js.getToken()));
        assertEquals("M7", bridge(() -> js.getMemberId()));
        assertTrue(bridge(() -> js.getMemberInfo()).contains("\"M7\""));
        assertEquals("13800000001", bridge(() -> js.getLoginAccount()));
        web.performSuccessfulPageLoadClientCallbacks(); // the WebView now reports each page it starts
        bridge(() -> js.reLaunch());
        shadowOf(getMainLooper()).idle();
        assertEquals("", bridge(() -> js.getLoginPassword())); // the logistics page is on another site
        bridge(() -> js.reNewLaunch());
        shadowOf(getMainLooper()).idle();
        // After reNewLaunch the page is back on rootLink, and the stored password is handed out
        // there.
        assertEquals("pw1", bridge(() -> js.getLoginPassword()));
        bridge(() -> js.setPaySucceedResultType("back"));
        bridge(() -> js.setPayFailResultType("stay"));
        assertEquals("back", UserHelper.paySucceedResultType);
        assertEquals("stay", UserHelper.payFailResultType);
        bridge(() -> js.setRedirectUrl("https://m.example/next"));
        assertEquals("https://m.example/next", bridge(() -> js.getRedirectUrl()));
        // The redirect URL is handed out once; a second read gives an empty string.
        assertEquals("", bridge(() -> js.getRedirectUrl()));
        assertTrue(bridge(() -> js.getAppVersion()).contains("\"versionCode\":102,\"versionName\":\"1.0.2\""));
        assertEquals("{\"isTest\":false,\"isTestEnvironment\":false}", bridge(() -> js.getEnvironment()));
        bridge(() -> js.setEnvironment());
        // setEnvironment flips isTestEnvironment to true and also clears the token, so member info
        // reads empty afterwards.
        assertEquals("{\"isTest\":false,\"isTestEnvironment\":true}", bridge(() -> js.getEnvironment()));
        assertNull(UserHelper.token);
        assertEquals("", bridge(() -> js.getMemberInfo()));
        UserHelper.token = "T8";
        // logout clears the token to null and the member id to an empty string.
        bridge(() -> js.logout());
        assertEquals("", bridge(() -> js.getMemberId()));
        assertNull(bridge(() -> js.getToken()));
    }

    @Test
    public void bridgeOpensPagesScansAndNavigates() throws Exception {
        bridge(() -> js.toLogin());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("action"));
        // The login page is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        bridge(() -> js.toRegister());
        assertEquals("register", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
        bridge(() -> js.permissions());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.galdetix.amain", settings.getDataString());
        bridge(() -> js.showTips("已复制", 0));
        // The toast is shown from posted work, so the test waits for it rather than checking at
        // once.
        await(() -> "已复制".equals(ShadowToast.getTextOfLatestToast()));

        bridge(() -> js.scanCode("pick"));
        OrdersTest.scanWithCamera(shadowOf(activity).getNextStartedActivityForResult().intent, "C\"1");
        // The scanned text C"1 comes back to the page with its quote escaped, as
        // scanCodeResult("pick","C\"1").
        assertEquals("scanCodeResult(\"pick\",\"C\\\"1\")", web.getLastEvaluatedJavascript());

        // Two history entries give goBack and goForward somewhere to move; their counts are read
        // after idling because the calls are posted to the main thread.
        web.pushEntryToHistory(LINK);
        web.pushEntryToHistory("https://m.shop.example/2");
        bridge(() -> js.goBack());
        bridge(() -> js.goForward());
        bridge(() -> js.reload());
        // The visibility flag arrives as the string "false" and hides the toolbar entirely (GONE).
        bridge(() -> js.setTopbarVisibe("false"));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, page.getView().findViewById(R.id.toolbar).getVisibility());
        web.performSuccessfulPageLoadClientCallbacks();
        bridge(() -> js.reNewLaunch());
        shadowOf(getMainLooper()).idle();
        // reNewLaunch loads rootLink and clears the cache; clearing the history only shows after a
        // further idle.
        assertEquals(WebFragment.rootLink, web.getLastLoadedUrl());
        assertTrue(web.wasClearCacheCalled());
        shadowOf(getMainLooper()).idle();
        assertTrue(web.wasClearHistoryCalled());
        bridge(() -> js.reLaunch());
        shadowOf(getMainLooper()).idle();
        // reLaunch reloads the bundle's link.
        assertEquals(LINK, web.getLastLoadedUrl());

        bridge(() -> js.appUpdate(true));
        // appUpdate(true) shows a dialog fragment tagged BaseDialogFragment.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("BaseDialogFragment") != null);
        bridge(() -> js.webFinish());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageToBase64AndBackToTheMediaStore() throws Exception {
        File img = new File(activity.getCacheDir(), "photo.png");
        // A 40x30 red bitmap saved as PNG gives a known image whose width can be checked after the
        // round trip.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(img)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String base64 = bridge(() -> js.getImgBase64(img.getPath(), 0, 0));

        bridge(() -> js.saveImgToMedia("saved.jpg", base64));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved.jpg");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // The saved file must hold exactly the decoded Base64 bytes, and the media scanner must
        // have been told its path.
        assertArrayEquals(Base64.decode(base64, Base64.DEFAULT), bytes);
        assertEquals(40, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    /**
     * Pays order {@code orderNo} from the page through the check page, whose first query finds it unpaid; marks it
     * paid when {@code paid}, checks again, and goes back from the result page to the web page.
     */
    private void payThroughCheckPage(String orderNo, boolean paid) throws Exception {
        // Pays order orderNo with money 30 and community C001; the assert below checks these
        // values arrive in the pay page's Params with sponsor 2.
        bridge(() -> js.selectPayType("商品", "30", "C001", "ysq_mall_order_pay", "", "wxpay", "2", orderNo, "", "YsqMall", ""));
        await(() -> top() instanceof PaySelectFragment);
        Params p = shownOrder();
        assertEquals(Arrays.asList("30", "C001", orderNo, 2), Arrays.asList(p.money, p.communityCode, p.orderNo, p.sponsor));
        RecyclerView types = top().getView().findViewById(R.id.recyclerView);
        await(() -> types.getChildCount() > 1); // 微信支付, 支付宝支付, ...
        // Child 1 of the pay type list is chosen before submitting.
        types.getChildAt(1).findViewById(cn.galdetix.acommon.R.id.ll_type).performClick();
        top().getView().findViewById(cn.galdetix.acommon.R.id.bt_submit).performClick();
        // The check page's spinner going away means its first query has answered that the order is
        // unpaid.
        await(() -> top() instanceof PayCheckFragment && !top().getView().findViewById(cn.galdetix.acommon.R.id.ll_loading_progress).isShown());
        if (paid) {
            // Marking the order paid on the server decides whether the second check leads to a
            // success or a failure result.
            PayRoutes.markPaid(orderNo);
        }
        top().getView().findViewById(cn.galdetix.acommon.R.id.bt_submit).performClick();
        await(() -> top() instanceof PayResultedFragment);
        top().getView().findViewById(cn.galdetix.acommon.R.id.bt_submit).performClick();
        await(() -> top() == page);
        // The chosen result type is applied after returning to the page, so the looper is idled
        // once more before asserting.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void selectPayTypeAndAppPaysFromThePage() throws Exception {
        // the first query's failure does not reset the page under the pay screens; the last result applies on return
        bridge(() -> js.setPaySucceedResultType("stay"));
        bridge(() -> js.setPayFailResultType("isReNewLaunch"));
        // O1 is paid with the success type "stay", so the page keeps LINK; O2 stays unpaid with
        // the fail type "isReNewLaunch", so the page goes to rootLink.
        payThroughCheckPage("O1", true);
        assertEquals(LINK, web.getLastLoadedUrl());
        payThroughCheckPage("O2", false);
        assertEquals(WebFragment.rootLink, web.getLastLoadedUrl());
        bridge(() -> js.reLaunch());
        bridge(() -> js.setPaySucceedResultType("isReNewLaunch"));
        bridge(() -> js.setPayFailResultType("stay"));
        // With the types swapped, paying O3 takes the page to rootLink through the success type.
        payThroughCheckPage("O3", true);
        assertEquals(WebFragment.rootLink, web.getLastLoadedUrl());

        // the pay parameters are parsed, then the apps answer not installed: the page's user is told and the spinner goes
        bridge(() -> js.appWeixinPay("{\"outTradeNo\":\"W1\",\"appId\":\"wx1\",\"prepayId\":\"p1\"}"));
        await(() -> OrdersTest.shows(activity, "未安装微信，无法支付"));
        // The log shows the pay parameters were parsed before the missing app was reported.
        assertTrue(logged("2.解析 成功-------->{\"outTradeNo\":\"W1\""));
        // The progress dialog is dismissed once the user has been told.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        bridge(() -> js.appAliPay("{\"outTradeNo\":\"A1\",\"orderInfo\":\"out_trade_no=A1\"}"));
        await(() -> OrdersTest.shows(activity, "未安装支付宝，无法支付"));
        // A reply with code 500 is logged as a parse failure.
        bridge(() -> js.appWeixinPay("{\"code\":500}"));
        await(() -> logged("2.解析 失败------->500"));
    }

    @Test
    public void merchantPaymentsSendEncryptedOrdersOneAtATime() throws Exception {
        // A count of "0" is refused with 购买数量有误 before any order reaches the server.
        bridge(() -> js.parkTicketBuy("停车票", "20", "C001", "MF1", "AF1", "206", "PT1", "0"));
        await(() -> OrdersTest.shows(activity, "购买数量有误"));
        // the refused order freed the bridge's api; of two quick taps only the first is sent
        bridge(() -> {
            js.rechargePay("账户充值", "100", "C001", "MF1", "AF1", "206", "RT1");
            js.rechargePay("账户充值", "100", "C001", "MF1", "AF1", "206", "RT2");
        });
        await(() -> top() instanceof PaySelectFragment);
        // The pause and idle give a second pay page time to appear; exactly one page and one
        // server order prove only the first tap was sent.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, paySelectPages());
        assertEquals(1, WebRoutes.ORDERS.size());
        Params p = shownOrder();
        assertEquals("merchant_account_recharge", p.bizType);
        assertEquals("账户充值 100 2", p.content + " " + p.money + " " + p.sponsor);
        // The server's order must hold RT1, the first tap's recharge type.
        assertEquals("RT1", WebRoutes.ORDERS.get(p.orderNo).get("rechargeTypeFid").getAsString());

        // After the first pay page, a valid count of 2 opens a second pay page on top, and the
        // server's order keeps that count.
        bridge(() -> js.parkTicketBuy("停车票", "20", "C001", "MF1", "AF1", "206", "PT1", "2"));
        await(() -> paySelectPages() == 2);
        p = shownOrder();
        assertEquals("merchant_park_ticket_buy", p.bizType);
        assertEquals("2", WebRoutes.ORDERS.get(p.orderNo).get("count").getAsString());
    }
}

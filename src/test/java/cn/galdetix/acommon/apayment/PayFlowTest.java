/*
 * Runs the pay screens and the pay center presenter against a stub server that serves pay types,
 * orders and paid flags. Each test logs a demo member in for a token, then starts pages in Host,
 * an activity whose only content is a container with an empty Root page. Screen tests go through
 * select, submit and check in that order. Pipeline tests call PayCenterPresenter.pay with IPayable
 * fakes and follow the numbered stages through the log lines tagged ALog.
 */
package cn.galdetix.acommon.apayment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.acommon.R;
import cn.galdetix.amain.wxapi.WXPayEntryActivity;
import cn.galdetix.amain.yicommunity.login.LoginFlowTest;
import cn.galdetix.apayment.payment.PayParams;
import cn.galdetix.apayment.payment.pay.IPayable;
import cn.galdetix.apayment.payment.pay.Pay;
import cn.galdetix.webx5.BrowserX5Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberRoutes;
import stubserver.PayRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay screens and the pay center against the stub server: select → sponsor → check → result, and the pipeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", shadows = LoginFlowTest.NullTextToast.class)
public class PayFlowTest {
    /**
     * Id given to Host's container, so loadRootFragment and later start calls have a view to place
     * pages in.
     */
    private static final int CONTAINER = 0x7f990002;
    private StubServer server;
    private Host host;

    /**
     * Empty page loaded as the root; pages under test are started on top of it.
     */
    public static class Root extends SupportFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class Host extends SupportActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme has to come before super.onCreate and setContentView for the theme to reach
            // the content views.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            loadRootFragment(CONTAINER, new Root());
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        // The token comes from logging the demo account into the stub server and is stored in the
        // static UserHelper.token before any page opens.
        UserHelper.token = MemberRoutes.login(MemberRoutes.DEMO_PHONE, MemberRoutes.DEMO_PASSWORD);
        host = Robolectric.setupActivity(Host.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.url");
    }

    /**
     * At most 500 passes, each moving looper time 20 ms and sleeping 20 ms of real time, so about
     * 10 s. The final assert fails the test if the condition never held.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Fills the Params from getInstance with one test's order. The order number is M followed by
     * the money: money 30 gives M30, which reappears in the expected token TM30 and on the result
     * page.
     */
    private static Params params(String community, String bizType, String channel, String money) {
        Params p = Params.getInstance();
        p.communityCode = community;
        p.bizType = bizType;
        p.payChannel = channel;
        p.money = money;
        p.orderNo = "M" + money;
        p.billFids = "B001";
        p.sponsor = PayCenterPresenter.COMMUNITY_SPONSOR_ABC;
        return p;
    }

    /** The view of the page on top of the stack. */
    private View top() {
        // Walks the list from the end and returns the first visible page, so a page started later
        // wins over the root and the pages below it. Returns null if none is visible.
        List<Fragment> pages = host.getSupportFragmentManager().getFragments();
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).isVisible()) return pages.get(i).getView();
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Opens the select page and picks the row whose name contains {@code name}. */
    private void select(Params p, String name) throws InterruptedException {
        PaySelectFragment page = PaySelectFragment.newInstance(p);
        host.start(page);
        // Waits first for the money text to be filled, then until the RecyclerView has a laid-out
        // child for every item, so every row can be clicked. Every row whose name contains the
        // text is clicked.
        await(() -> page.getView() != null && ((TextView) page.getView().findViewById(R.id.tv_pay_money)).length() > 0);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_type_name)).getText().toString().contains(name)) {
                row.findViewById(R.id.ll_type).performClick();
            }
        }
    }

    /** Submits and waits until the check page has run its first order query. */
    private void submit() throws InterruptedException {
        top().findViewById(R.id.bt_submit).performClick();
        awaitCheckPage();
    }

    private void awaitCheckPage() throws InterruptedException {
        // findViewById returns null while top is a page without this view, so that check comes
        // before the visibility test.
        await(() -> top().findViewById(R.id.ll_loading_progress) != null
                && top().findViewById(R.id.ll_loading_progress).getVisibility() == View.GONE);
    }

    /** Taps the check button once its 8 s pass and answers the result page's tip. */
    private String check() throws InterruptedException {
        // Only the looper clock moves, so the button's delay costs no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        top().findViewById(R.id.bt_submit).performClick();
        await(() -> top().findViewById(R.id.tv_result_tips) != null);
        return text(R.id.tv_result_tips);
    }

    @Test
    public void typesFromServerWithPromotions() throws InterruptedException {
        select(params("C001", "ysq_mall_order_pay", "2", "100"), "微信");
        assertEquals(3, ((RecyclerView) top().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // WeChat: the server's 满50减5, original price on the second line
        assertEquals("95.00", text(R.id.tv_pay_money));
        assertEquals("100.00", text(R.id.tv_pay_money2));
        assertEquals(View.VISIBLE, top().findViewById(R.id.rl_pay_money2).getVisibility());
        // Alipay: FIXED_DISCOUNT 0.9 is worked out on the order money
        select(params("C001", "ysq_mall_order_pay", "2", "19.99"), "支付宝");
        // 19.99 × 0.9 = 17.991, shown with two decimals as 17.99.
        assertEquals("17.99", text(R.id.tv_pay_money));
    }

    @Test
    public void emptyTypeListShowsEmptyState() throws InterruptedException {
        // C999 has no pay types on the server, so the page shows a toast and the empty state and
        // hides the scroll view.
        host.start(PaySelectFragment.newInstance(params("C999", "ysq_mall_order_pay", "2", "10")));
        await(() -> "暂无支付方式！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top().findViewById(R.id.tv_state_empty).isShown());
        assertTrue(!top().findViewById(R.id.scrollView).isShown());
    }

    @Test
    public void payTappedBeforeAnyTypeLoadedDoesNothing() throws InterruptedException {
        host.start(PaySelectFragment.newInstance(params("C999", "ysq_mall_order_pay", "2", "10")));
        // The first tap comes before the type list answers and the second after it came back
        // empty; neither starts an activity.
        top().findViewById(R.id.bt_submit).performClick();
        await(() -> "暂无支付方式！".equals(ShadowToast.getTextOfLatestToast()));
        top().findViewById(R.id.bt_submit).performClick();
        assertTrue(top().findViewById(R.id.tv_state_empty).isShown());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void selectPageComesBackWhenTheActivityIsRecreated() throws InterruptedException {
        // Built through a controller so the same activity can be recreated. host must then point
        // at the new instance, because top reads from it.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        select(params("C001", "ysq_mall_order_pay", "2", "100"), "微信");
        host = controller.recreate().get();
        await(() -> top() != null && ((RecyclerView) top().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        // The recreated page must load its list again and still label the business type.
        assertEquals("商店购物缴费", text(R.id.tv_pay_type));
    }

    @Test
    public void channel2AlipayOpensQrCodeAndUnpaidOrderFails() throws InterruptedException {
        // Channel 2 with the Alipay row starts an alipayqr intent whose qrcode is the server's h5
        // page for token TM30. The order is never marked paid, so the check fails. The result page
        // shows 27.0, that is 30 × 0.9, the same fixed discount.
        Params p = params("C001", "ysq_mall_order_pay", "2", "30");
        select(p, "支付宝");
        submit();
        Intent alipay = shadowOf(host).getNextStartedActivity();
        assertTrue(alipay.getDataString().startsWith("alipayqr://platformapi/startapp?saId=10000007&qrcode=http://"));
        assertTrue(alipay.getDataString().endsWith("/pay/h5/alipay/TM30"));
        assertEquals("支付失败", check());
        assertEquals("M30", text(R.id.tv_pay_num));
        assertEquals("27.0", text(R.id.tv_money));
    }

    @Test
    public void channel2BankWithoutAppOpensBankPageAndPaidOrderSucceeds() throws InterruptedException {
        Params p = params("C001", "ysq_mall_order_pay", "2", "40");
        select(p, "农行");
        // Without the bank app, submitting first asks through an AlertDialog; its positive button
        // leads on to the check page.
        top().findViewById(R.id.bt_submit).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCheckPage();
        // The order is marked paid only after the check page's first query, so only the later
        // check button sees it.
        PayRoutes.markPaid("M40");
        assertEquals(500, p.payMethod);
        // The bank page opens in BrowserX5Activity with the h5 URL for token TM40.
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserX5Activity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").endsWith("/pay/h5/palmbank/TM40"));
        assertEquals("支付成功", check());
    }

    @Test
    public void channel2BankAppInstalledOpensIt() throws InterruptedException {
        // Adding a launcher activity for the bank package makes the package manager report the app
        // as installed. Submit then opens it directly, passing the order token as tokenId.
        ComponentName bankApp = new ComponentName("com.android.bankabc", "com.android.bankabc.Main");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(bankApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(bankApp, launcher);
        Params p = params("C001", "ysq_mall_order_pay", "2", "50");
        select(p, "农行");
        submit();
        assertEquals(501, p.payMethod);
        Intent bank = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.bankabc", bank.getComponent().getPackageName());
        assertEquals("TM50", bank.getStringExtra("tokenId"));
    }

    @Test
    public void channel2WeChatAsksBeforeMiniProgram() throws InterruptedException {
        // For C002 the WeChat row goes to a mini program. Submitting stores start parameters that
        // carry the order number and asks before leaving. WeChat is absent here, so confirming
        // shows the failure text, which is found by searching the whole window.
        Params p = params("C002", "ysq_mall_order_pay", "2", "60");
        select(p, "微信");
        submit();
        assertTrue(p.payStartParam.contains("\"orderNo\":\"M60\""));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("即将跳转微信小程序，是否跳转？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shows(host.getWindow().getDecorView(), "跳转失败，请检查是否安装了微信"));
    }

    @Test
    public void browserLoadsPageAndHandsSchemeLinksToApps() {
        // With isSchemeUrl set, the https link stays in the WebView (false returned), while the
        // custom-scheme link is intercepted and started as an intent with that URI as its data.
        Intent intent = new Intent().putExtra("url", server.url() + "/pay/h5/palmbank/T1").putExtra("title", "")
                .putExtra("isSchemeUrl", true);
        BrowserX5Activity browser = Robolectric.buildActivity(BrowserX5Activity.class, intent).setup().get();
        // The WebView is found by position: the second child of the first child of the content
        // view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(server.url() + "/pay/h5/palmbank/T1", shadowOf(web).getLastLoadedUrl());
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://bank.example/next"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bankabc://pay?no=T1"));
        assertEquals("bankabc://pay?no=T1", shadowOf(browser).getNextStartedActivity().getDataString());
    }

    @Test
    public void channel1WeChatFromSponsorStartsAppPayment() throws InterruptedException {
        // Channel 1 with property_bill_pay goes through the sponsor pipeline. The check page
        // creates a server order, replacing M120, and stage 3 fails because WeChat is missing.
        Params p = params("C001", "property_bill_pay", "1", "120");
        select(p, "微信");
        submit();
        await(() -> logs().contains("3.支付 失败-------->203----------errorMsg-->未安装微信，无法支付"));
        assertEquals(206, p.payMethod);
        // the check page ran the pipeline: the order came from the server, WeChat is not installed
        assertTrue(p.orderNo.startsWith("PO"));
        assertEquals("支付失败", check());
    }

    /**
     * Depth-first search for a TextView whose text equals text anywhere under view. The loop
     * condition also guards the cast, so leaf views end at once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Messages logged under ALog, in order. The pipeline writes one line per numbered stage, and
     * the tests match those lines exactly.
     */
    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALog")) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Fake payment that always reports success. With notice it first marks the order paid on the
     * server, so the stage 4 check passes; without it that check fails.
     */
    private static IPayable paidBy(boolean notice) {
        return new IPayable() {
            @Override
            public int getPayType() {
                return Pay.ALIPAY;
            }

            @Override
            public void pay(Activity activity, PayParams params, Callback callback) {
                if (notice) {
                    PayRoutes.markPaid(params.outTradeNo);
                }
                callback.onSuccess();
            }
        };
    }

    @Test
    public void payCenterPipelineReportsEachStage() throws InterruptedException {
        // The park card recharge carries a card fid and month count. P001 is a card the server
        // knows; P404 below is one it does not.
        Params p = params("C001", "park_month_card_recharge", "1", "300");
        p.parkCardFid = "P001";
        p.monthCount = 2;
        PayResultedFragment page = PayResultedFragment.newInstance(p);
        host.start(page);

        // The 102 passed here is echoed in the stage 3 log line. Stages 1 to 4 are request, parse,
        // pay and check.
        PayCenterPresenter.pay(page, paidBy(true), 102, p);
        await(() -> logs().contains("4.检验 成功--------"));
        assertTrue(logs().contains("1.请求 开始-------->"));
        assertTrue(logs().contains("2.解析 成功-------->"));
        assertTrue(logs().contains("3.支付 成功-------->102"));
        assertTrue(p.orderNo.startsWith("PO"));
        // PAID holds the order numbers the server has been told are paid.
        assertTrue(PayRoutes.PAID.contains(p.orderNo));

        // paid by the app but not by the server's word
        PayCenterPresenter.pay(page, paidBy(false), 102, p);
        await(() -> logs().contains("4.检验 失败--------errorCode-->-3"));
        // the Alipay app is not installed
        PayCenterPresenter.startAliSdk(page, p);
        await(() -> logs().contains("3.支付 失败-------->102----------errorMsg-->未安装支付宝，无法支付"));
        // an unknown card: the order reply carries the server's error code
        p.parkCardFid = "P404";
        PayCenterPresenter.startAliSdk(page, p);
        await(() -> logs().contains("2.解析 失败------->400"));
    }

    /** Plays WeChat taking the payment (marked paid on the server); its answer is left to wxapi.WXPayEntryActivity. */
    private static IPayable weChatTakes() {
        return new IPayable() {
            @Override
            public int getPayType() {
                return Pay.WECHAT;
            }

            @Override
            public void pay(Activity activity, PayParams params, Callback callback) {
                // Marks the order paid but parks the callback in Pay.weChatWaiting instead of
                // calling it, so the flow waits for the entry activity's answer.
                PayRoutes.markPaid(params.outTradeNo);
                Pay.weChatWaiting = callback;
            }
        };
    }

    /** WeChat's answer reaches the app's entry activity, which hands it to the waiting payment. */
    private void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
        entry.onResp(resp);
        // The entry activity has to finish itself after handing the answer on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatAnswerAtTheEntryActivityEndsThePayment() throws InterruptedException {
        Params p = params("C001", "property_bill_pay", "1", "120");
        PayResultedFragment page = PayResultedFragment.newInstance(p);
        host.start(page);
        PayCenterPresenter.pay(page, weChatTakes(), 203, p);
        // A set Pay.weChatWaiting shows the fake pay step ran and the flow is waiting.
        await(() -> Pay.weChatWaiting != null);
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        await(() -> logs().contains("4.检验 成功--------"));
        assertTrue(logs().contains("3.支付 成功-------->203"));

        // Second round: a user-cancel answer fails stage 3 with errorCode -2, the value of
        // ERR_USER_CANCEL.
        PayCenterPresenter.pay(page, weChatTakes(), 203, p);
        await(() -> Pay.weChatWaiting != null);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        await(() -> logs().contains("3.支付 失败-------->203----------errorCode-->-2"));
    }
}

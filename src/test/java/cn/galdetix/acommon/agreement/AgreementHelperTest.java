/*
 * Calls each public entry point of AgreementHelper from a real mvp2 fragment, against a stub
 * server that records which agreement versions each member and device accepted. setUp starts the
 * server, points server.url at it and marks the run as a first start. It also opens Page to get a
 * live presenter and reads the device id under which consent is recorded. Dialogs are found
 * through top, which scans the fragment manager. Every asynchronous step is awaited by running the
 * main looper, clock included, until a condition holds.
 */
package cn.galdetix.acommon.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.acommon.R;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import me.yokeyword.fragmentation.SupportActivity;
import stubserver.AgreementRoutes;
import stubserver.StubServer;

import static cn.galdetix.acommon.agreement.AgreementHelper.checkUpdateByCache;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each public call of AgreementHelper from an mvp2 fragment against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AgreementHelperTest {
    /**
     * Expected consent URL for the first-start pair: the asset page receives the type code and
     * display name of both agreements as numbered query parameters.
     */
    private static final String TS = "file:///android_asset/ysq_privacy_tips.html?typeCode1=termsService&name1=服务协议&typeCode2=ysqAppPrivacy&name2=隐私政策";
    private StubServer server;
    private SupportActivity activity;
    private BasePresenter presenter;
    private String device;

    public static class Page extends BaseFragment<BasePresenter> {
        @Override
        protected BasePresenter createPresenter() {
            return new BasePresenter<>(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }
    }

    /** Shows an mvp2 page in activity and returns its presenter. */
    public static BasePresenter open(SupportActivity activity) {
        Page page = new Page();
        activity.loadRootFragment(android.R.id.content, page);
        // This presenter is what each test passes to AgreementHelper together with the activity.
        return page.mPresenter;
    }

    /** Runs the main looper (its clock too) until done holds, for at most 20 s. */
    public static void await(BooleanSupplier done) {
        // The deadline uses wall-clock time, while each pass moves the looper's own clock by 20 ms
        // so delayed messages fire as well. The 5 ms sleep gives work off the main thread time to
        // post back.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        // Checks once more after the loop, so running out of the 20 s fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Keeps the last DialogFragment in the manager's list that is added and not being removed. A
     * dialog just dismissed is therefore skipped, null means none is showing, and with several
     * open the later one in the list wins.
     */
    static DialogFragment top(FragmentActivity a) {
        DialogFragment top = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving()) {
                top = (DialogFragment) f;
            }
        }
        return top;
    }

    /**
     * Waits until some dialog shows, then looks it up again, because the supplier's result is not
     * kept.
     */
    private View dialog() {
        await(() -> top(activity) != null);
        return top(activity).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The last URL loaded into the dialog's WebView, read through its shadow; it carries the type
     * codes and names the dialog displays.
     */
    private static String url(View dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    /**
     * Each call takes one intent off the activity's started-activity queue and returns its
     * typeCode extra, which is how an agreement link opens its detail page.
     */
    private String nextTypeCode() {
        return shadowOf(activity).getNextStartedActivity().getStringExtra("typeCode");
    }

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        // isFirstStartApp is static and shared across tests; setting it here gives every test the
        // behavior of a fresh app start.
        AgreementHelper.isFirstStartApp = true;
        activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        presenter = open(activity);
        // Spaces are stripped so the id matches the key under which the server records this
        // device's consent.
        device = AgreementHelper.getDeviceId(activity).replace(" ", "");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.url");
    }

    @Test
    public void firstStartAgreeRecordsThePairAndStoresTheFlag() {
        AtomicInteger agreed = new AtomicInteger();
        // false means consent is still needed; the dialog appears asynchronously, and the callback
        // counts agreements.
        assertFalse(AgreementHelper.checkFirstStartApp(activity, presenter, (v, h, d) -> agreed.incrementAndGet()));
        View d = dialog();
        assertEquals(TS, url(d));
        WebView wv = d.findViewById(R.id.wv_content);
        // An agreement link passed to the WebView client must open the detail page for its type
        // code instead of loading inside the WebView.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "ysq://agreement?typeCode=ysqAppPrivacy");
        assertEquals("ysqAppPrivacy", nextTypeCode());

        d.findViewById(R.id.bt_1).performClick();
        // Agreeing records version 1 of both types under an empty member for this device and
        // closes the dialog. The next check then returns true without a dialog.
        await(() -> agreed.get() == 1 && top(activity) == null);
        assertEquals("[termsService-v1, ysqAppPrivacy-v1]", AgreementRoutes.agreed("", device).toString());
        assertTrue(AgreementHelper.checkFirstStartApp(activity, presenter, null));
    }

    @Test
    public void refusingTheFirstStartConsentOffersToLeave() {
        // Refusal loop: bt_2 brings a dialog whose bt_2 returns to the consent and whose bt_1
        // leaves. Refusing again and leaving finishes the activity, and the check still returns
        // false.
        AgreementHelper.checkFirstStartApp(activity, presenter, null);
        dialog().findViewById(R.id.bt_2).performClick();
        View refusal = dialog();
        assertEquals("退出应用", text(refusal, R.id.bt_1));
        refusal.findViewById(R.id.bt_2).performClick(); // 查看协议: the consent again
        View consent = dialog();
        assertEquals(TS, url(consent));
        consent.findViewById(R.id.bt_2).performClick();
        dialog().findViewById(R.id.bt_1).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AgreementHelper.checkFirstStartApp(activity, presenter, null));
    }

    @Test
    public void editionTextLinksBothAndRecordsOrExplainsTheRefusal() {
        // Fills tv with one linked title per type and stores the fetched list as the view's tag,
        // which later feeds requestAgreementRecord.
        TextView tv = new TextView(activity);
        AtomicReference<Object> result = new AtomicReference<>();
        AgreementHelper.requestAgreementEdition(activity, presenter, tv, result::set);
        await(() -> result.get() != null);
        assertEquals(true, result.get());
        assertEquals("《服务协议》、《隐私政策》", tv.getText().toString());
        ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        TextPaint paint = new TextPaint();
        links[0].updateDrawState(paint);
        // The link color the span applies when drawn.
        assertEquals(0xFF0083FF, paint.getColor());
        links[0].onClick(tv);
        assertEquals("termsService", nextTypeCode());

        List<AgreementBean> list = (List<AgreementBean>) tv.getTag();
        // Passing false shows the refusal dialog naming both agreements. Passing true with a phone
        // number records both under that member for this device, hence two entries.
        AgreementHelper.requestAgreementRecord(false, "13800000002", list, activity, presenter, null);
        assertEquals("十分抱歉，若您不同意《服务协议》和《隐私政策》，我们将无法为您提供服务。", text(dialog(), R.id.tv_content));
        // Cleared so the await below waits for the new callback rather than the earlier true.
        result.set(null);
        AgreementHelper.requestAgreementRecord(true, "13800000002", list, activity, presenter, result::set);
        await(() -> result.get() != null);
        assertEquals(2, AgreementRoutes.agreed("13800000002", device).size());
    }

    @Test
    public void checkAgreeAgreementsKeepsTheCacheRules() {
        // Reads -1 before any request. Once the consent is accepted it reads 0, while
        // TYPE_CODE_ALL reads 1.
        assertEquals(-1, checkUpdateByCache(AgreementHelper.TYPE_CODE_TS_P).getAm_update());
        AgreementHelper.checkAgreeAgreements(activity, presenter);
        View d = dialog();
        assertEquals(TS, url(d));
        d.findViewById(R.id.bt_1).performClick();
        await(() -> checkUpdateByCache(AgreementHelper.TYPE_CODE_TS_P).getAm_update() == 0);
        // every type was fetched; only the agreed ones left the pending state
        assertEquals(1, checkUpdateByCache(AgreementHelper.TYPE_CODE_ALL).getAm_update());
        AtomicReference<Object> nothingPending = new AtomicReference<>();
        // No await before the assert: with nothing pending, the answer comes synchronously from
        // the cache, with all three callback arguments null and no dialog.
        AgreementHelper.checkAgreeAgreement(AgreementHelper.TYPE_CODE_TS_P, activity, presenter, (v, h, dl) -> nothingPending.set(v == null && h == null && dl == null));
        assertEquals(true, nothingPending.get());

        // a new version is pending again; a disabled type counts as agreed
        AgreementRoutes.publish("termsService", "服务协议二", true);
        // The third argument separates the two cases: true for the new termsService version, false
        // for shopping. So TYPE_CODE_SP reads 0 while the consent URL carries the new name.
        AgreementRoutes.publish("shopping", "购物服务协议", false);
        AgreementHelper.checkAgreeAgreements(activity, presenter);
        d = dialog();
        assertTrue(url(d).contains("name1=服务协议二&typeCode2=ysqAppPrivacy"));
        assertEquals(0, checkUpdateByCache(AgreementHelper.TYPE_CODE_SP).getAm_update());
        d.findViewById(R.id.bt_1).performClick();
        await(() -> AgreementRoutes.agreed("", device).contains("termsService-v2"));
    }

    @Test
    public void aTypeTheServerDoesNotReturnAnswersAsNothingPending() {
        AtomicReference<Object> nothingPending = new AtomicReference<>();
        // Unlike the cached case, an await is needed here because the answer comes only after the
        // server's reply.
        AgreementHelper.checkAgreeAgreement("partnerUser", activity, presenter, (v, h, dl) -> nothingPending.set(v == null && h == null && dl == null));
        await(() -> nothingPending.get() != null);
        assertEquals(true, nothingPending.get());
        assertEquals(null, top(activity));
    }

    @Test
    public void byThirdAsksOncePerRunUntilTheNextStart() {
        AtomicInteger calls = new AtomicInteger();
        AgreementHelper.checkAgreeAgreementByThird(AgreementHelper.TYPE_CODE_ABC, activity, presenter, (v, h, d) -> calls.incrementAndGet());
        View d = dialog();
        // The third-party page gets a single type code and name; accepting fires the callback
        // once.
        assertEquals("file:///android_asset/ysq_third_party_tips.html?typeCode1=ABC&name1=农业银行服务协议", url(d));
        d.findViewById(R.id.bt_1).performClick();
        await(() -> calls.get() == 1);

        AgreementRoutes.publish("ABC", "农业银行服务协议二", true);
        // The newer version published just above goes unseen, and the callback is counted
        // synchronously with no dialog. Only after isFirstStartApp is set again does the call show
        // the consent with the new name.
        AgreementHelper.checkAgreeAgreementByThird(AgreementHelper.TYPE_CODE_ABC, activity, presenter, (v, h, dl) -> calls.incrementAndGet());
        assertEquals(2, calls.get()); // answered from the cache in this run
        AgreementHelper.isFirstStartApp = true;
        AgreementHelper.checkAgreeAgreementByThird(AgreementHelper.TYPE_CODE_ABC, activity, presenter, null);
        assertTrue(url(dialog()).endsWith("name1=农业银行服务协议二"));
    }

    @Test
    public void agreeAgreementAsksEvenWhenAgreedAndRefusalOnlyCloses() {
        // agreeAgreement shows the exchange consent without checking what was accepted. Refusing
        // gives a dialog whose bt_1 only closes it, and the activity keeps running.
        AgreementHelper.agreeAgreement(AgreementHelper.TYPE_CODE_EXC, activity, presenter, null);
        View d = dialog();
        assertTrue(url(d).startsWith("file:///android_asset/ysq_exchange_tips.html?typeCode1=exchangeUser&name1="));
        d.findViewById(R.id.bt_2).performClick();
        View refusal = dialog();
        assertEquals("暂不同意", text(refusal, R.id.bt_1));
        refusal.findViewById(R.id.bt_1).performClick();
        await(() -> top(activity) == null);
        assertFalse(activity.isFinishing());

        // Accepts once as a guest (null member) and once as member m1, each recording two entries
        // for this device under that member. The user info is static, so it is cleared afterwards.
        for (String member : new String[]{null, "m1"}) {
            UserHelper.setUserInfo(member == null ? null : new Gson().fromJson("{\"id\":\"m1\"}", UserHelper.UserInfo.class));
            AgreementHelper.agreeAgreement(AgreementHelper.TYPE_CODE_EXC, activity, presenter, null);
            dialog().findViewById(R.id.bt_1).performClick();
            await(() -> AgreementRoutes.agreed(member, device).size() == 2 && top(activity) == null);
        }
        UserHelper.setUserInfo(null);
    }

    @Test
    public void detailPageShowsTheAgreementOfItsTypeCode() {
        // The detail activity reads the typeCode extra, fetches that agreement, and shows its name
        // as the title. Its content is loaded with loadDataWithBaseURL, and version 1 carries the
        // marker checked here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("typeCode", "ysqAppPrivacy");
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.tv_title);
        await(() -> "隐私政策".contentEquals(title.getText()));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("第1版"));
    }
}

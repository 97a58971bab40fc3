/*
 * Exercises VerifyCodeHandler against a stub server. It covers the phone checks shown as snackbar
 * tips, a sent code starting a countdown on the given TextView, and the countdown being shared by
 * handlers of the same type through SPCache2 and restarted once it ends. It also covers the
 * older-presenter overload posting password and token. Each test starts its own server and points
 * the code at it through the server.url property, then polls the UI with AgreementHelperTest.await
 * instead of sleeping a fixed time.
 */
package cn.galdetix.acommon.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galdetix.abase.cache.SPCache2;
import cn.galdetix.abase.mvp.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.yokeyword.fragmentation.SupportActivity;
import stubserver.StubServer;
import stubserver.VerifyCodeRoutes;

import static cn.galdetix.acommon.agreement.AgreementHelperTest.await;
import static cn.galdetix.acommon.agreement.AgreementHelperTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeHandlerTest {
    private static final String PHONE = "13800000009";
    private StubServer server;
    private SupportActivity activity;
    private BasePresenter presenter;

    @Before
    public void setUp() {
        // Port 0 leaves the choice to StubServer; the URL is published as a system property that
        // tearDown clears, so it does not leak into later tests.
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        presenter = open(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.url");
    }

    /**
     * Polls until the Snackbar's text view holds exactly this text, so a tip left from an earlier
     * check matches only if its text is the same.
     */
    private void awaitTip(String text) {
        await(() -> {
            TextView tip = activity.findViewById(android.support.design.R.id.snackbar_text);
            return tip != null && text.contentEquals(tip.getText());
        });
    }

    @Test
    public void phoneIsCheckedThenACodeStartsACountdownThatANewHandlerResumesAndARestartTicksOnceASecond() {
        TextView tv = new TextView(activity);
        VerifyCodeHandler handler = new VerifyCodeHandler(tv, "v_regPhone");
        // The idle label and an enabled view show that no countdown is running before the first
        // request.
        await(() -> "获取".contentEquals(tv.getText()) && tv.isEnabled());
        handler.requestVerifyCode(presenter, "", null);
        awaitTip("手机号不能为空！");
        // Seven digits are too short for a phone number and give a different tip from the empty
        // one.
        handler.requestVerifyCode(presenter, "1380000", null);
        awaitTip("请输入正确的手机号！");

        AtomicInteger code = new AtomicInteger();
        handler.requestVerifyCode(presenter, PHONE, code::set);
        // The callback receives the response code; "5\\ds" means 50 to 59 seconds left, so the
        // countdown has started and the view is locked.
        await(() -> code.get() == 200 && tv.getText().toString().matches("5\\ds"));
        assertFalse(tv.isEnabled());
        awaitTip("验证码已发送");
        String sms = VerifyCodeRoutes.sent(PHONE);
        assertTrue(VerifyCodeRoutes.check(PHONE, sms));

        // the same type resumes the countdown (and sends nothing while it runs); another type is free
        TextView same = new TextView(activity);
        TextView other = new TextView(activity);
        VerifyCodeHandler resumed = new VerifyCodeHandler(same, "v_regPhone");
        VerifyCodeHandler free = new VerifyCodeHandler(other, "v_reset");
        // Both new handlers read the saved send time: the same type shows the running countdown,
        // while another type shows the idle label.
        await(() -> same.getText().toString().matches("5\\ds") && "获取".contentEquals(other.getText()));
        assertFalse(same.isEnabled());
        resumed.requestVerifyCode(presenter, PHONE, null);
        // A full second of real time lets any request the resumed handler made reach the stub and
        // replace the recorded code.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(sms, VerifyCodeRoutes.sent(PHONE));

        // asked again as the countdown ends (its ticker still in its last sleep): one second a second
        SPCache2.put(activity, "VerifyCodeHandler", "pushTimev_regPhone", System.currentTimeMillis() - 58500);
        TextView again = new TextView(activity);
        VerifyCodeHandler restarted = new VerifyCodeHandler(again, "v_regPhone");
        await(() -> "获取".contentEquals(again.getText()));
        restarted.requestVerifyCode(presenter, PHONE, null);
        await(() -> again.getText().toString().matches("5\\ds"));
        long later = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > later);
        // Three seconds after starting in the fifties, the countdown must read 55 to 57 (59
        // becomes 56). A ticker from the ended countdown also decrementing would make it drop
        // faster, and the assertion message shows the text that was seen.
        assertTrue(again.getText().toString(), again.getText().toString().matches("5[5-7]s"));
        // Stops every handler's ticker so none keeps running into the next test.
        restarted.onDestroy();
        handler.onDestroy();
        resumed.onDestroy();
        free.onDestroy();
    }

    /** An older-generation page, for the overloads that take its presenter. */
    public static class OldPage extends cn.galdetix.abase.mvp.view.base.BaseFragment<BaseContract.Presenter> {
        @Override
        protected BaseContract.Presenter createPresenter() {
            // The older BasePresenter bound to this page gives the test a presenter of the type
            // that the password-and-token overload takes.
            return new cn.galdetix.abase.mvp.presenter.base.BasePresenter<BaseContract.View, BaseContract.Model>(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void passwordAndTokenTravelInTheBodyNotTheUrl() {
        AtomicReference<String> body = new AtomicReference<>();
        // Replaces the verify-code route to capture the raw request body and answer with code 200,
        // so the handler goes on to its countdown.
        server.route("/omgw/member/client/validCode", ex -> {
            body.set(ex.body());
            return "{\"other\":{\"code\":200,\"message\":\"验证码已发送\"}}";
        });
        OldPage page = new OldPage();
        activity.start(page);
        TextView tv = new TextView(activity);
        VerifyCodeHandler handler = new VerifyCodeHandler(tv, "v_changePhone");
        handler.requestVerifyCode((cn.galdetix.abase.mvp.presenter.base.BasePresenter) page.mPresenter, PHONE, "abc123", "T1", null);
        // The countdown appears only after the response, so by then the route has stored the body.
        await(() -> tv.getText().toString().matches("5\\ds"));
        // The body must be exactly the form-encoded password and token, in this order.
        assertEquals("pwd=abc123&token=T1", body.get());
        handler.onDestroy();
    }
}

/*
 * Drives LoginActivity against the stub server through its register, login and reset-password
 * screens. It checks the input tips, the stored member state, the agreements, the remembered
 * credentials and the EventBus events posted. Each test opens the activity with an optional action
 * extra, finds the visible fragment by class, and types into and clicks its views. It waits with
 * waitFor, which advances the main looper while real time passes for the network replies. The test
 * object itself subscribes to EventBus, so every EventData code lands in events.
 */
package cn.galdetix.amain.yicommunity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.utils.SoftKeyBoardUtils;
import cn.galdetix.acommon.agreement.AgreementHelper;
import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.event.EventData;
import cn.galdetix.amain.yicommunity.login.view.LoginFragment;
import cn.galdetix.amain.yicommunity.login.view.RegisterFragment;
import cn.galdetix.amain.yicommunity.login.view.ResetPasswordFragment;
import cn.galdetix.amain.yicommunity.web.WebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AgreementRoutes;
import stubserver.MemberRoutes;
import stubserver.StubServer;
import stubserver.VerifyCodeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, registration and password reset through LoginActivity against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginFlowTest.NullTextToast.class)
public class LoginFlowTest {
    private static final String PHONE = "13900000002";
    private StubServer server;
    /**
     * Codes of each EventData posted during a test, in posting order; JUnit makes a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<>();
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    /** ToastUtils makes its toast with null text, then sets the text; Robolectric's makeText can't take null. */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Null becomes an empty string, and the later setText gives the toast its real text.
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        // Registering here and unregistering first thing in tearDown keeps an earlier test's
        // instance from collecting this test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        System.clearProperty("server.url");
    }

    @Subscribe
    public void onEvent(EventData e) {
        events.add(e.code);
    }

    @Test
    public void registerChecksInputThenLoginPreFilledStoresMemberAndIsRemembered() throws Exception {
        open("register");
        RegisterFragment register = shown(RegisterFragment.class);
        // The agreement label is filled once the agreement titles arrive: two titles in 《》
        // separated by 、.
        waitFor(() -> text(register, R.id.tv_agreement).matches("《.+》、《.+》"));
        assertTrue(contains(register.getView(), "注册即表示同意"));
        // A five-digit phone must bring the phone tip even though a password and a code are filled
        // in.
        type(register, R.id.et_username, "12345");
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_verify, "1");
        click(register, R.id.bt_submit);
        waitFor(() -> snackbar("请输入正确的手机号！"));
        type(register, R.id.et_username, PHONE);
        // A three-character password is shorter than the six to twelve that the tip asks for.
        type(register, R.id.et_password, "abc");
        click(register, R.id.bt_submit);
        waitFor(() -> snackbar("请设置6-12位密码！"));

        click(register, R.id.tv_get_verify);
        // Waits both for the stub to record a code and for the button to switch to its countdown,
        // whose text ends in s.
        waitFor(() -> VerifyCodeRoutes.sent(PHONE) != null && text(register, R.id.tv_get_verify).endsWith("s"));
        type(register, R.id.et_verify, VerifyCodeRoutes.sent(PHONE));
        type(register, R.id.et_password, "abc123");
        // A valid phone, code and password register the member and lead to the login screen filled
        // in with them.
        click(register, R.id.bt_submit);
        waitFor(() -> shown(LoginFragment.class) != null);
        LoginFragment login = shown(LoginFragment.class);
        assertEquals(PHONE, text(login, R.id.et_username));
        assertEquals("abc123", text(login, R.id.et_password));
        // Registering must record both agreements against the phone and the device id with its
        // spaces removed.
        assertEquals("[termsService-v1, ysqAppPrivacy-v1]", AgreementRoutes.agreed(PHONE, AgreementHelper.getDeviceId(activity).replace(" ", "")).toString());

        click(login, R.id.ll_remember);
        click(login, R.id.bt_login);
        // A successful login finishes the activity; the checks below read what it stored.
        waitFor(() -> activity.isFinishing());
        MemberRoutes.Member member = MemberRoutes.MEMBERS.get(PHONE);
        assertEquals(member.id, UserHelper.getId());
        assertEquals(member, MemberRoutes.memberByToken(UserHelper.token));
        assertEquals(UserHelper.token, Params.token);
        assertEquals("https://m.app-host.example/ysq/h5/cxsh/index.html?version=v3", WebFragment.rootLink);
        assertEquals(UserHelper.getDeviceID(), member.deviceToken);
        // The whole register-and-login sequence posts exactly one event, with code 11.
        assertEquals(Collections.singletonList(11), events);

        // A new activity with no action opens login; with remember ticked, it must show the saved
        // phone and password and the checked icon.
        open(null);
        LoginFragment next = shown(LoginFragment.class);
        assertEquals(PHONE, text(next, R.id.et_username));
        assertEquals("abc123", text(next, R.id.et_password));
        ImageView remember = next.getView().findViewById(R.id.iv_remember);
        // The remember icon is compared by the drawable resource it was created from.
        assertEquals(R.drawable.ic_choose_green, shadowOf(remember.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registeredThenSentToTheBackgroundOpensLoginOnReturn() throws Exception {
        open("register");
        RegisterFragment register = shown(RegisterFragment.class);
        waitFor(() -> text(register, R.id.tv_agreement).matches("《.+》、《.+》"));
        type(register, R.id.et_username, PHONE);
        click(register, R.id.tv_get_verify);
        waitFor(() -> VerifyCodeRoutes.sent(PHONE) != null);
        type(register, R.id.et_verify, VerifyCodeRoutes.sent(PHONE));
        type(register, R.id.et_password, "abc123");
        click(register, R.id.bt_submit);
        waitFor(() -> shown(DialogFragment.class) != null); // 注册成功, closing itself after 3 s
        // Pause, save state and stop put the activity in the background, so the 4 s idle below
        // lets the dialog's 3 s timer fire after state was saved.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Resuming must still bring up the login screen with the phone, although the dialog closed
        // while the activity was stopped.
        controller.start().resume();
        waitFor(() -> shown(LoginFragment.class) != null);
        assertEquals(PHONE, text(shown(LoginFragment.class), R.id.et_username));
    }

    @Test
    public void keyboardListenerOfANewScreenTakesItsOwnBaseline() {
        int[] height = {1080};
        View root = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                r.set(0, 0, 720, height[0]);
            }
        };
        List<String> calls = new ArrayList<>();
        SoftKeyBoardUtils.OnSoftKeyBoardChangeListener listener = new SoftKeyBoardUtils.OnSoftKeyBoardChangeListener() {
            public void keyBoardShow(View view, int h) {
                calls.add("show");
            }

            public void keyBoardHide() {
                calls.add("hide");
            }
        };
        SoftKeyBoardUtils before = SoftKeyBoardUtils.setListener(root, 1080, listener);
        // Frame and baseline are both 1080, so no change may be reported; destroy then detaches
        // this first listener.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        before.destroy();
        // Rotated: the screen is built again and registers anew; the keyboard stayed hidden.
        height[0] = 1920;
        // The new listener takes 1920 as its baseline; had it kept 1080, the 840 px gap would read
        // as a keyboard change.
        SoftKeyBoardUtils.setListener(root, 1920, listener);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("[]", calls.toString());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefusedThenResetPasswordLogsIn() throws Exception {
        open(null);
        LoginFragment login = shown(LoginFragment.class);
        click(login, R.id.bt_login);
        // The empty-field check shows a toast at once, so it is read without waiting.
        assertEquals("账号或密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, MemberRoutes.DEMO_PHONE);
        type(login, R.id.et_password, "wrong1");
        click(login, R.id.bt_login);
        // The demo phone with a wrong password brings the error snackbar, and the activity stays
        // open.
        waitFor(() -> snackbar("账号或密码错误"));
        assertFalse(activity.isFinishing());

        click(login, R.id.tv_forget_password);
        ResetPasswordFragment reset = shown(ResetPasswordFragment.class);
        type(reset, R.id.et_username, MemberRoutes.DEMO_PHONE);
        click(reset, R.id.tv_get_verify);
        waitFor(() -> VerifyCodeRoutes.sent(MemberRoutes.DEMO_PHONE) != null);
        type(reset, R.id.et_verify, VerifyCodeRoutes.sent(MemberRoutes.DEMO_PHONE));
        type(reset, R.id.et_password, "new456");
        click(reset, R.id.bt_submit);
        // After the reset, the same login fragment instance comes back, not a new one, filled with
        // the phone and the new password.
        waitFor(() -> shown(LoginFragment.class) == login);
        assertEquals(MemberRoutes.DEMO_PHONE, text(login, R.id.et_username));
        assertEquals("new456", text(login, R.id.et_password));
        click(login, R.id.bt_login);
        waitFor(() -> activity.isFinishing());
        // Logging in with the new password must give a token that the stub maps to a member.
        assertTrue(MemberRoutes.memberByToken(UserHelper.token) != null);
    }

    private void open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        if (action != null) {
            intent.putExtra("action", action);
        }
        // setup runs create, start and resume; the controller is kept for the lifecycle steps of
        // the background test.
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The fragment of that class on top of the stack, or null. */
    private <T extends Fragment> T shown(Class<T> type) {
        // Returns the first fragment in the manager's list that is added, not hidden and has a
        // view, so a fragment kept hidden under another is passed over.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment f, int id, String s) {
        ((EditText) f.getView().findViewById(id)).setText(s);
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    private boolean snackbar(String message) {
        // Snackbar tips are found by searching all of the window's views for the exact text.
        return contains(activity.getWindow().getDecorView(), message);
    }

    /**
     * A depth-first search that stops at the first TextView whose text equals the message; unlike
     * AppStart.print, it also searches views that are not visible.
     */
    private static boolean contains(View v, String message) {
        if (v instanceof TextView && message.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 20 s of real time and fails with timed out. Each round advances the main
        // looper 100 ms and sleeps 10 ms so replies from other threads can be posted.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}

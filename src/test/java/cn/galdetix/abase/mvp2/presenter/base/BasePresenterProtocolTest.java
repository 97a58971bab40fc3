/*
 * Starts a stub server for each test, sets the server.url system property to it, and drives the
 * mvp2 presenter of a fragment hosted in a real activity. Each request waits by idling the main
 * looper until a view callback stores a result, so results are picked up only once the main looper
 * runs them. The tests cover a plain request with a flat reply and every combination of server key
 * type, fengGong and encryptField across the HTTP methods. They also cover a failure to encrypt
 * and the reply codes 204, 500 and 401, the last of which logs out.
 */
package cn.galdetix.abase.mvp2.presenter.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galdetix.abase.common.BaseBusinessParamsBean;
import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.ErrorInfo;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.event.EventLogout;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.model.base.BaseService;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import me.yokeyword.fragmentation.SupportActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request encryption both ways: mvp2 BasePresenter encrypts, BaseModel sends, the stub server decrypts with its
 * private keys and answers encrypted, BaseTestSubscriber decrypts for the SView or maps the code for the EView.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePresenterProtocolTest {
    /**
     * Index i holds the server key name expected for setServerPukType(i). Index 2 is never read
     * because the loop uses 0, 1, 3 and 4.
     */
    private static final String[] KEYS = {"Ysq", "Ysqgj", null, "Ytc", "Ysq2"};
    private StubServer server;
    private BasePresenter presenter;
    /**
     * Set by the EventBus subscriber below when an EventLogout is posted.
     */
    private EventLogout logout;

    public static class Biz implements BaseBusinessParamsBean {
        String name;
        /**
         * The stub replies with this code, so a test chooses the server's answer by setting it;
         * the default is 200.
         */
        int code = 200;
    }

    /** Gson refuses NaN, so encrypting this fails. */
    public static class Spot implements BaseBusinessParamsBean {
        double lat = Double.NaN;
    }

    public static class Bean extends BaseDataBean {
        String name;
        /**
         * Filled from the reply data: the echoed name and the key name the stub reports.
         */
        String key;
    }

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

    @Before
    public void setUp() {
        server = StubServer.start(0);
        // Cleared in tearDown, so each test sees only its own stub.
        System.setProperty("server.url", server.url());
        // Echoes what it decrypted: the business name, the HTTP method and the server key that fitted.
        server.route("/api/test/echo", ex -> {
            JsonObject b = ex.business();
            Map<String, Object> data = new HashMap<>();
            // The name comes back tagged with the HTTP verb. For example, 名0 sent as
            // POST_UrlEncoded is expected back as 名0@POST, the method name without its suffix.
            data.put("name", b.get("name").getAsString() + "@" + ex.method());
            // An unencrypted request reports plain, so the KEYS check in the encrypted loop also
            // proves that encryption took place.
            data.put("key", ex.encrypted() ? ex.serverKey() : "plain");
            int code = b.get("code").getAsInt();
            // Only a 200 reply carries data; other codes come with null data, which is why the 204
            // bean has no name.
            return ex.reply(code, "msg" + code, code == 200 ? data : null);
        });
        // interfaceType 2 answers flat: code and message beside the fields.
        server.route("/api/test/other", ex -> {
            Map<String, Object> r = new HashMap<>();
            // This route answers 500 to anything encrypted, so the plain test passes only if its
            // request went unencrypted.
            r.put("code", ex.encrypted() ? 500 : 200);
            r.put("message", "ok");
            // Appends the shop url param, so the test's exact comparison shows the Chinese text
            // arrived intact.
            r.put("name", ex.business().get("name").getAsString() + "@" + ex.param("shop"));
            return r;
        });
        // A real activity hosts the fragment in a container with a generated id, so
        // loadRootFragment can attach it. The presenter is read only after that.
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(View.generateViewId());
        activity.setContentView(frame);
        Page page = new Page();
        activity.loadRootFragment(frame.getId(), page);
        presenter = page.mPresenter;
        // Registering lets onLogout capture the event posted when a token expires.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The subscriber is unregistered and the stub stopped after every test, so the next setUp
        // starts fresh.
        EventBus.getDefault().unregister(this);
        server.stop();
        System.clearProperty("server.url");
    }

    @Subscribe
    public void onLogout(EventLogout e) {
        logout = e;
    }

    private BaseRequestBean<Biz> request(String name, int code) {
        Biz biz = new Biz();
        biz.name = name;
        biz.code = code;
        return new BaseRequestBean<>(biz);
    }

    /**
     * Both callbacks write to one reference: success stores the Bean and failure stores the
     * ErrorInfo, and the caller tells them apart by casting.
     */
    private Object send(BaseService.METHOD method, BaseRequestBean request, String path) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        presenter.request(method, request, "https://api.example" + path, Bean.class,
                (BaseContract.SView<Bean>) result::set, (BaseContract.EView) result::set);
        // Polls for up to 20 seconds, idling the main looper each round so posted callbacks run.
        // On time-out it returns null, and the caller's asserts then fail.
        for (long end = System.currentTimeMillis() + 20000; result.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void plainAndEncryptedRequestsReachTheServerAndComeBackDecrypted() throws Exception {
        BaseRequestBean<Biz> plain = request("plain", 200);
        // interfaceType 2 gets the flat reply, and the shop param carries non-ASCII text through
        // the url.
        plain.setInterfaceType(2);
        plain.putUrlParams("shop", "宅店");
        Bean other = (Bean) send(BaseService.METHOD.POST_UrlEncoded, plain, "/api/test/other");
        assertEquals("plain@宅店", other.name);

        BaseService.METHOD[] methods = BaseService.METHOD.values();
        int i = 0;
        // Four key types times two fengGong values times two encryptField values give 16 requests,
        // with i running from 0 to 15. Taking i modulo the method count cycles through every HTTP
        // method.
        for (int puk : new int[]{0, 1, 3, 4}) {
            for (String fengGong : new String[]{null, "No"}) {
                for (String field : new String[]{null, "data.encryptData"}) {
                    BaseService.METHOD method = methods[i % methods.length];
                    BaseRequestBean<Biz> r = request("名" + i, 200);
                    r.setServerPukType(puk);
                    r.setFengGong(fengGong);
                    r.setEncryptField(field);
                    // PUT requests get a raw body name, so their value travels in a raw JSON body.
                    if (method == BaseService.METHOD.PUT) {
                        r.setBodyRawName("data");
                    }
                    // The combination label is each assert's message, so a failure names its case.
                    String what = puk + "/" + fengGong + "/" + field + "/" + method;
                    Bean bean = (Bean) send(method, r, "/api/test/echo");
                    assertEquals(what, "名" + i + "@" + method.name().replace("_UrlEncoded", ""), bean.name);
                    // The key the stub found must match the chosen type, e.g. type 3 expects
                    // KEYS[3].
                    assertEquals(what, KEYS[puk], bean.key);
                    assertEquals(what, 200, bean.getCode());
                    i++;
                }
            }
        }
    }

    @Test
    public void encryptionFailureReachesTheEViewOnTheMainThread() throws Exception {
        AtomicReference<Thread> on = new AtomicReference<>();
        // Spot's NaN makes encryption fail, and the EView records the thread it was called on.
        presenter.request(BaseService.METHOD.POST, new BaseRequestBean<>(new Spot()), "https://api.example/api/test/echo",
                Bean.class, (BaseContract.SView<Bean>) b -> { }, (BaseContract.EView) e -> on.set(Thread.currentThread()));
        for (long end = System.currentTimeMillis() + 20000; on.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Looper.getMainLooper().getThread(), on.get());
    }

    @Test
    public void replyCodesReachTheViews() throws Exception {
        // 204 counts as success: the SView gets a Bean with the code and no data.
        Bean empty = (Bean) send(BaseService.METHOD.POST, request("a", 204), "/api/test/echo");
        assertEquals(204, empty.getCode());
        assertNull(empty.name);

        // 500 goes to the EView with the stub's message msg500.
        ErrorInfo other = (ErrorInfo) send(BaseService.METHOD.GET, request("b", 500), "/api/test/echo");
        assertEquals(500, other.getCode());
        assertEquals("msg500", other.getMessage());

        // A token is set first so the test can see the 401 clear it.
        UserHelper.token = "t1";
        ErrorInfo expired = (ErrorInfo) send(BaseService.METHOD.POST, request("c", 401), "/api/test/echo");
        assertEquals(401, expired.getCode());
        // After a 401, the next started activity is the login screen, identified by its action.
        // The token is cleared and EventLogout is posted.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.aglhz.cxsh.LoginActivity", login.getAction());
        assertNull(UserHelper.token);
        assertTrue(logout != null);
    }
}

/*
 * Checks AppUpdateUtils.updateApp against a stub server whose published version is set per test. A
 * newer version must bring up the update dialog with its title and info text. The current version,
 * when asked for, must bring up a dialog with the current version name. setUp starts the server on
 * a free port and passes its URL through the server.url property before the activity and page
 * exist. tearDown undoes both and republishes version 102, so the next test starts with no update
 * pending.
 */
package cn.galdetix.abase.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.amain.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.UpdateRoutes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check against the stub server; the app is version 1.0.2 (102). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilsTest {
    private StubServer server;
    private SupportActivity activity;
    /**
     * JUnit creates a new test object for every test method, so each test gets a fresh page.
     */
    private final Page page = new Page();

    public static class Page extends BaseFragment<BasePresenter> {
        @NonNull
        @Override
        protected BasePresenter createPresenter() {
            return new BasePresenter<>(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Before
    public void setUp() {
        // Port 0 lets the server pick any free port; url() then gives the real address.
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        activity = Robolectric.setupActivity(SupportActivity.class);
        activity.loadRootFragment(android.R.id.content, page);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.url");
        UpdateRoutes.publish("YOUR_APP_SC", "1", 102, "1.0.2", false, "首个版本", "6.5");
    }

    /**
     * Starts the check with true as the second argument, then polls up to 500 times. Each pass
     * sleeps 10 ms and idles the main looper, so a reply posted back to the main thread can add
     * the dialog fragment. After about 5 s it stops polling and reads the TextView with textId
     * from the dialog's view.
     */
    private String shownText(String dialogTag, int textId) throws InterruptedException {
        AppUpdateUtils.updateApp(page, true, R.color.base_color);
        Fragment dialog = null;
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            dialog = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        }
        return ((TextView) dialog.getView().findViewById(textId)).getText().toString();
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // Version code 103 is above the app's 102, so an update is expected. The info text must
        // include the size with an M suffix and the release note.
        UpdateRoutes.publish("YOUR_APP_SC", "1", 103, "1.0.3", false, "修复订单刷新", "7.1");
        assertEquals("发现新版本：V1.0.3", shownText("UpdateDialogFragment", R.id.tv_update_title));
        String info = ((TextView) activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment")
                .getView().findViewById(R.id.tv_update_info)).getText().toString();
        assertTrue(info, info.contains("7.1M") && info.contains("修复订单刷新"));
    }

    @Test
    public void sameVersionShowsTheNewestDialogWhenAsked() throws Exception {
        // The route is left at 102, so no update is found. Because the check was requested with
        // true, the dialog tagged BaseDialogFragment is expected to show the current version name.
        assertEquals("1.0.2", shownText("BaseDialogFragment", R.id.tv_version_name));
    }
}

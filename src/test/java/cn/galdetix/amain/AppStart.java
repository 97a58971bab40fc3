/*
 * Runs the app against a stub server and prints the visible texts of each screen. It follows
 * MainActivity's redirect to login, logs the demo member in and prints a new MainActivity. Time
 * moves in 100 ms steps of the main looper, each followed by a short real sleep, so that network
 * replies on other threads can arrive.
 */
package cn.galdetix.amain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galdetix.amain.yicommunity.login.LoginActivity;
import cn.galdetix.amain.yicommunity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.MemberRoutes;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the stub server, launches MainActivity under Robolectric against it and prints
 * the texts each screen shows; nobody is logged in at first, so the login page follows, where the demo member logs
 * in, and MainActivity is shown again. Left out of the test run; start it with {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        try {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            show("MainActivity", main);
            Intent next = shadowOf(main).getNextStartedActivity();
            // getNextStartedActivity consumes each queued start, so the loop skips starts without
            // the login action and ends at null if there is none.
            while (next != null && !"com.aglhz.cxsh.LoginActivity".equals(next.getAction())) {
                next = shadowOf(main).getNextStartedActivity();
            }
            // Without a redirect to login there is no login screen to drive, and the run ends
            // after the first print.
            if (next == null) {
                return;
            }
            // Built from the captured intent so LoginActivity gets the action and extras
            // MainActivity sent.
            Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            show("LoginActivity", login);
            ((EditText) login.findViewById(R.id.et_username)).setText(MemberRoutes.DEMO_PHONE);
            ((EditText) login.findViewById(R.id.et_password)).setText(MemberRoutes.DEMO_PASSWORD);
            login.findViewById(R.id.bt_login).performClick();
            // Allows up to 100 rounds of about 100 ms, some ten seconds of looper time, for the
            // login to finish the activity; the last print happens either way.
            for (int i = 0; i < 100 && !login.isFinishing(); i++) {
                idle(100);
            }
            show("MainActivity, logged in as " + MemberRoutes.DEMO_PHONE, Robolectric.buildActivity(MainActivity.class).setup().get());
        } finally {
            server.stop();
        }
    }

    private static void show(String title, Activity activity) throws InterruptedException {
        // Twenty idle steps give the screen two seconds of looper time to load before its texts
        // are printed.
        for (int i = 0; i < 20; i++) {
            idle(100);
        }
        System.out.println("== " + title + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Prints non-empty texts depth first; a view that is not visible is skipped together with all
     * its children.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // Runs the main-thread tasks due within the next ms of virtual time, then sleeps for real
        // so threads outside the looper can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(10);
    }
}

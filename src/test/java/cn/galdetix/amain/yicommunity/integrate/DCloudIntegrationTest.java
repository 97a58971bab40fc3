/*
 * Checks three integration pieces. The first is SDK_Runtime's menu key launching the camera for a
 * result and taking that result. The second is the web-view feature's reply to its test action.
 * The third is DeviceIdFetcher joining the device ids it gets from MdidSdkHelper or from an
 * IdSupplier. The static MdidSdkHelper.deviceIds that the third test sets is cleared after every
 * test.
 */
package cn.galdetix.amain.yicommunity.integrate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import cn.galdetix.amain.yicommunity.integrate.webview.WebViewMode_FeatureImpl;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import io.dcloud.common.identifier.DeviceIdFetcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DCloudIntegrationTest {

    @After
    public void tearDown() {
        // Static state outlives a test; clearing it keeps the fetcher reporting unsupported in any
        // later test.
        MdidSdkHelper.deviceIds = null;
    }

    @Test
    public void menuKeyStartsCaptureAndResultReachesListener() {
        SDK_Runtime activity = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The capture is started for a result under request code 110, and the camera is told
        // through EXTRA_OUTPUT where to write the picture.
        assertEquals(110, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme()); // Android 7+ refuses to hand on a file:// address
        // The listener unboxes the request and result codes: a wrong payload would throw here.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

        // Back must start nothing, so only the menu key opens the camera.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void featureAnswersOnlyTest() {
        WebViewMode_FeatureImpl feature = new WebViewMode_FeatureImpl();
        // The reply is a JSON-quoted string, and any action other than test yields null.
        assertEquals("\"xxxxxxxxxx\"", feature.execute(null, "test", new String[0]));
        assertNull(feature.execute(null, "other", new String[0]));
    }

    @Test
    public void deviceIdsThroughMsa() {
        String[] got = new String[1];
        boolean[] supported = new boolean[1];
        DeviceIdFetcher fetcher = new DeviceIdFetcher((ids, isSupported) -> {
            got[0] = ids;
            supported[0] = isSupported;
        });
        Activity context = Robolectric.buildActivity(Activity.class).get();

        assertFalse(fetcher.isSupported(context));
        // With no ids available, the callback still runs: it reports unsupported and gives three
        // empty ids joined by |.
        assertEquals("||", got[0]);
        assertFalse(supported[0]);

        MdidSdkHelper.deviceIds = new String[]{"oa", null, "aa"};
        assertTrue(fetcher.isSupported(context));
        // A null id becomes empty between its neighbours, so oa, null, aa gives oa||aa.
        assertEquals("oa||aa", got[0]);
        assertTrue(supported[0]);

        boolean[] shut = new boolean[1];
        // Ids handed in through OnSupport are joined as OAID, VAID, AAID, and the supplier is shut
        // down afterwards.
        fetcher.OnSupport(true, new IdSupplier() {
            public String getOAID() { return "1"; }
            public String getVAID() { return "2"; }
            public String getAAID() { return "3"; }
            public void shutDown() { shut[0] = true; }
        });
        assertEquals("1|2|3", got[0]);
        assertTrue(shut[0]);
    }
}

package io.dcloud;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Stand-in for the DCloud runtime's entry activity (a host program that is not rebuilt here). It only hands the
 * activity results to the listeners registered on the current app, as the runtime does for its plug-ins.
 */
public class PandoraEntry extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.obtainCurrentApp().dispatch(ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }
}

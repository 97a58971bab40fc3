package cn.galdetix.amain.yicommunity.integrate;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

/**
 * Entry activity that adds a camera capture when the menu key is pressed.
 */
public class SDK_Runtime extends PandoraEntry {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first. Its result is returned whatever the menu branch
        // does.
        boolean b = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            //添加监听系统事件
            IApp iApp = SDK.obtainCurrentApp();//获取当前app对象
            // Each menu press registers one more listener, so listeners build up over repeated
            // presses.
            ISysEventListener sysEvent = new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    // The arguments are cast and unboxed before the event type is checked. A
                    // payload that is not an Object[] holding two Integers throws here.
                    Object[] args = (Object[]) pArgs;
                    int requestCode = (Integer) args[0];
                    int resultCode = (Integer) args[1];
                    if (pEventType == SysEventType.onActivityResult) {
                    }
                    return false;
                }
            };
            iApp.registerSysEventListener(sysEvent, ISysEventListener.SysEventType.onActivityResult);

            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Every capture targets this same fixed path.
            File file = new File("/sdcard/t/1.png");
            Uri imgUri = Uri.fromFile(file);
            it.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            // The request code 110 is what a result handler would have to match.
            startActivityForResult(it, 110);
        }
        return b;

    }
}

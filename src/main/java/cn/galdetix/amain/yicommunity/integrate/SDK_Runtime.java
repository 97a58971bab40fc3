/*
 * Extends the PandoraEntry activity so that a menu key press, after the base handling, registers
 * an activity-result listener on the current app once. It then launches the camera to write a
 * photo into the cache through a FileProvider uri. The method returns the base class's own result,
 * so the menu handling does not change whether the key counts as consumed.
 */
package cn.galdetix.amain.yicommunity.integrate;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_Runtime extends PandoraEntry {
    /**
     * Belongs to this activity object; a new instance starts at false again.
     */
    private boolean listening;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            //添加监听系统事件
            IApp iApp = SDK.obtainCurrentApp();//获取当前app对象
            // Only the first menu press registers the listener, so listeners do not build up.
            ISysEventListener sysEvent = new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    // The first two array entries are read as Integer; any other argument shape
                    // throws ClassCastException or ArrayIndexOutOfBoundsException.
                    Object[] args = (Object[]) pArgs;
                    int requestCode = (Integer) args[0];
                    int resultCode = (Integer) args[1];
                    if (pEventType == SysEventType.onActivityResult) {
                    }
                    return false;
                }
            };
            if (!listening) {
                listening = true;
                iApp.registerSysEventListener(sysEvent, ISysEventListener.SysEventType.onActivityResult);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Every capture targets this same file in the app's cache, handed to the camera app
            // through the FileProvider.
            File file = new File(getCacheDir(), "t/1.png");
            // Creates the t folder under the cache if it is absent; the return value is ignored,
            // so a folder that already exists is fine.
            file.getParentFile().mkdirs();
            // The authority is the package name plus .updatefileprovider. It must match a
            // FileProvider declared for the app, or getUriForFile throws IllegalArgumentException.
            Uri imgUri = FileProvider.getUriForFile(this, getPackageName() + ".updatefileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            // Write permission on the uri lets the camera app store the image at that location.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result comes back with request code 110.
            startActivityForResult(intent, 110);
        }
        return handled;

    }
}

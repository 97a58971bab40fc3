/*
 * Opens the Alipay app's scan page through an alipayqr scheme URI and an ACTION_VIEW intent. The
 * second variant also hands the app a QR payload. Any exception while starting the activity is
 * caught and shown as an error snackbar on the fragment's view.
 */
package cn.galdetix.acommon.ali;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.galdetix.abase.common.DialogHelper;

public class AliStart {
    public static void showAlipayScan(Fragment fragment) {
        try {
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK together with CLEAR_TASK starts the target in a fresh task rather than on
            // top of this app's back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            DialogHelper.errorSnackbar(fragment.getView(), "打开失败，请检查是否安装了支付宝");
        }
    }

    public static void showAliScanAndReadQrcode(Fragment fragment, String payUrl) {
        try {
            // payUrl is appended as-is, so the caller must pass a value that is already valid
            // inside a query string.
            Uri uri = Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + payUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            DialogHelper.errorSnackbar(fragment.getView(), "打开失败，请检查是否安装了支付宝");
        }
    }

}

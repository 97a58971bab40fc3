/*
 * Builds the two IPayable implementations. The WeChat one only hands a request to the WeChat app
 * and parks its callback in the static weChatWaiting for a later answer. The Alipay one waits on a
 * background thread for Alipay's result and answers itself. Both first check that the app is
 * installed and fail with a message otherwise.
 */
package cn.galdetix.apayment.payment.pay;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.galdetix.apayment.payment.PayParams;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * The ways to pay. payType values are the pay methods sent with the order: 203 for the WeChat
 * app, 102 for the Alipay app.
 */
public class Pay {
    public static final int WECHAT = 203;
    public static final int ALIPAY = 102;
    /** The WeChat payment waiting for WeChat's answer. */
    public static IPayable.Callback weChatWaiting;

    public static IPayable weChatH5xPay() {
        // checkSignature defaults to true.
        return weChatH5xPay(true);
    }

    /**
     * checkSignature is handed to the WeChat SDK: whether it checks the signature of the installed
     * WeChat app before talking to it.
     */
    public static IPayable weChatH5xPay(boolean checkSignature) {
        return new IPayable() {
            @Override
            public int getPayType() {
                return WECHAT;
            }

            @Override
            public void pay(Activity activity, PayParams params, Callback callback) {
                // The API object is made per payment with the order's appId, then registered with
                // that appId before sending.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, params.appId, checkSignature);
                if (!api.isWXAppInstalled()) {
                    callback.onFailure("未安装微信，无法支付");
                    return;
                }
                api.registerApp(params.appId);
                PayReq req = new PayReq();
                req.appId = params.appId;
                req.partnerId = params.partnerId;
                req.prepayId = params.prepayId;
                req.nonceStr = params.nonceStr;
                req.timeStamp = params.timeStamp;
                req.packageValue = params.packageValue;
                req.sign = params.sign;
                // WeChat answers through the app's wxapi.WXPayEntryActivity, which hands the
                // answer to weChatWaiting.
                if (api.sendReq(req)) {
                    // Only a successful send parks the callback, so a failed start answers at once
                    // and weChatWaiting keeps its previous value.
                    weChatWaiting = callback;
                } else {
                    callback.onFailure("微信支付启动失败");
                }
            }
        };
    }

    /**
     * Pays through the Alipay app; resultStatus 9000 means paid, any other status is its error
     * code. Without the Alipay app it answers not installed.
     */
    public static IPayable aliAppPay() {
        return new IPayable() {
            @Override
            public int getPayType() {
                return ALIPAY;
            }

            @Override
            public void pay(Activity activity, PayParams params, Callback callback) {
                try {
                    // getPackageInfo throws NameNotFoundException when the package is missing;
                    // this is the only check before paying.
                    activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    callback.onFailure("未安装支付宝，无法支付");
                    return;
                }
                // payV2 blocks until Alipay returns, so it runs off the main thread.
                new Thread(() -> {
                    Map<String, String> result = new PayTask(activity).payV2(params.orderInfo, true);
                    // A missing resultStatus is null, and Integer.parseInt(null) throws
                    // NumberFormatException, so the memo is reported instead; a status of "4000"
                    // gives onFailure(4000).
                    String status = result.get("resultStatus");
                    if ("9000".equals(status)) {
                        // The callback runs on this background thread; Payment posts it on to the
                        // main thread.
                        callback.onSuccess();
                    } else {
                        try {
                            callback.onFailure(Integer.parseInt(status));
                        } catch (NumberFormatException e) {
                            callback.onFailure(result.get("memo"));
                        }
                    }
                }).start();
            }
        };
    }
}

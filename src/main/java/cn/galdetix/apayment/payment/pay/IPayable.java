/*
 * Abstracts one payment app: getPayType is reported to OnPayListener, and pay answers through
 * Callback with success, a numeric error or a message.
 */
package cn.galdetix.apayment.payment.pay;

import android.app.Activity;

import cn.galdetix.apayment.payment.PayParams;

/**
 * One way to pay (WeChat, Alipay). The callback may be called on any thread.
 */
public interface IPayable {
    int getPayType();

    void pay(Activity activity, PayParams params, Callback callback);

    interface Callback {
        void onSuccess();

        void onFailure(int errorCode);

        void onFailure(String errorMsg);
    }
}

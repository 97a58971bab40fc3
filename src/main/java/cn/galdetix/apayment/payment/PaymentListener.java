/*
 * Groups the four listener interfaces Payment reports to, in stage order. Each onStart comes
 * before that stage's result, and when a stage fails the later listeners hear nothing.
 */
package cn.galdetix.apayment.payment;

/**
 * Listeners of the four payment stages: order request, parse, pay and verify. Every callback runs
 * on the main thread.
 */
public class PaymentListener {

    public interface OnRequestListener {
        void onStart();

        void onSuccess(String json);

        void onError(int errorCode);
    }

    public interface OnParseListener {
        void onStart(String json);

        void onSuccess(PayParams payParams);

        void onError(int errorCode);
    }

    public interface OnPayListener {
        void onStart(int payType, String outTradeNo);

        void onSuccess(int payType);

        /**
         * Two forms of failure: a numeric code or a text message, whichever the IPayable gives.
         */
        void onFailure(int payType, int errorCode);

        void onFailure(int payType, String errorMsg);
    }

    public interface OnVerifyListener {
        void onStart();

        void onSuccess();

        void onFailure(int errorCode);
    }
}

/*
 * Chains the stages through callbacks: request's success calls parse, parse's success calls pay,
 * and the IPayable's success calls verify, with each hop running on the main thread via handler. A
 * Builder owns one Payment and sets its fields; start() or pay(json) posts the first stage, so
 * nothing runs until one of them is called. The order request and the verify request share
 * httpType and the client, so a POST order is also verified by POST. An error calls only that
 * stage's listener, and the later stages never start.
 */
package cn.galdetix.apayment.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.galdetix.apayment.payment.network.NetworkClient;
import cn.galdetix.apayment.payment.network.PayService;
import cn.galdetix.apayment.payment.pay.IPayable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 支付流程：1.请求订单 → 2.解析支付参数 → 3.支付 → 4.向服务器确认订单已支付。
 * Each stage reports to its listener on the main thread; a failing stage ends the flow.
 * start() runs all four, pay(json) starts at the parse stage with pay parameters already at hand.
 */
public class Payment {
    public static final int HTTP_GET = 1;
    public static final int HTTP_POST = 2;       //表单提交
    /**
     * The error codes are negative, so they never equal an HTTP status handed to the same
     * listeners.
     */
    public static final int ERROR_NETWORK = -1;  //请求未完成
    public static final int ERROR_PARSE = -2;    //返回内容无法解析
    public static final int ERROR_UNPAID = -3;   //服务器上订单未支付

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty by default, so a request without setParams goes out with no query or form fields.
     */
    private Map<String, String> params = Collections.emptyMap();
    private int httpType = HTTP_GET;
    private String url;
    private Activity activity;
    /**
     * When null, the shared NetworkClient.okhttp() is used.
     */
    private OkHttpClient client;
    /**
     * Required by the pay stage, which calls it directly.
     */
    private IPayable pay;
    private PaymentListener.OnRequestListener onRequestListener;
    private PaymentListener.OnParseListener onParseListener;
    private PaymentListener.OnPayListener onPayListener;
    private PaymentListener.OnVerifyListener onVerifyListener;

    /**
     * Only the Builder creates instances.
     */
    private Payment() {
    }

    public static Builder builder() {
        return new Builder();
    }

    private void request() {
        if (onRequestListener != null) onRequestListener.onStart();
        // The raw reply body reaches onSuccess before it is parsed, so a listener sees it even
        // when parsing then fails.
        http(url, params, new Result() {
            @Override
            public void onSuccess(String json) {
                if (onRequestListener != null) onRequestListener.onSuccess(json);
                parse(json);
            }

            @Override
            public void onError(int errorCode) {
                // An HTTP status or ERROR_NETWORK ends the flow here.
                if (onRequestListener != null) onRequestListener.onError(errorCode);
            }
        });
    }

    /**
     * Takes either the whole reply {code, message, data} (code must be 200) or the pay parameters
     * themselves.
     */
    private void parse(String json) {
        if (onParseListener != null) onParseListener.onStart(json);
        PayParams payParams;
        int errorCode = ERROR_PARSE;
        try {
            // JSON that is not an object throws here and ends as ERROR_PARSE.
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            if (object.has("code")) {
                // A non-numeric code throws before errorCode is set, so ERROR_PARSE stands. A code
                // other than 200, e.g. {"code":401}, nulls object, Gson returns null for it, and
                // onError gets 401.
                errorCode = object.get("code").getAsInt();
                object = errorCode == 200 ? object.getAsJsonObject("data") : null;
            }
            // A reply without "code" is read directly as pay parameters, the form an H5 page hands
            // over.
            payParams = new Gson().fromJson(object, PayParams.class);
        } catch (Exception e) {
            payParams = null;
        }
        if (payParams == null) {
            if (onParseListener != null) onParseListener.onError(errorCode);
            return;
        }
        if (onParseListener != null) onParseListener.onSuccess(payParams);
        pay(payParams);
    }

    private void pay(PayParams payParams) {
        // Read once, so every pay callback reports the same type.
        int payType = pay.getPayType();
        if (onPayListener != null) onPayListener.onStart(payType, payParams.outTradeNo);
        pay.pay(activity, payParams, new IPayable.Callback() {
            @Override
            public void onSuccess() {
                // IPayable may answer on any thread, so each answer is posted to the main thread
                // before the listener and verify run.
                handler.post(() -> {
                    if (onPayListener != null) onPayListener.onSuccess(payType);
                    verify(payParams);
                });
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed payment stops here, and verify never runs.
                handler.post(() -> {
                    if (onPayListener != null) onPayListener.onFailure(payType, errorCode);
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                handler.post(() -> {
                    if (onPayListener != null) onPayListener.onFailure(payType, errorMsg);
                });
            }
        });
    }

    /**
     * Asks the server whether the order is paid: {code: 200, data: {status: 1}} means paid.
     */
    private void verify(PayParams payParams) {
        if (onVerifyListener != null) onVerifyListener.onStart();
        // Sends the order's outTradeNo to requestOrderStatus, using the same httpType as the order
        // request.
        http(PayService.requestOrderStatus, Collections.singletonMap("outTradeNo", payParams.outTradeNo), new Result() {
            @Override
            public void onSuccess(String json) {
                int errorCode = ERROR_PARSE;
                try {
                    JsonObject object = new JsonParser().parse(json).getAsJsonObject();
                    errorCode = object.get("code").getAsInt();
                    if (errorCode == 200) {
                        // For example, {code:200,data:{status:0}} gives ERROR_UNPAID, status 1
                        // gives 0 (paid), and {code:500} passes 500 on. A missing code or data
                        // throws and keeps ERROR_PARSE.
                        errorCode = object.getAsJsonObject("data").get("status").getAsInt() == 1 ? 0 : ERROR_UNPAID;
                    }
                } catch (Exception e) {
                    // stays ERROR_PARSE
                }
                // The reply is still read when no listener is set, but nothing is reported.
                if (onVerifyListener == null) return;
                if (errorCode == 0) {
                    onVerifyListener.onSuccess();
                } else {
                    onVerifyListener.onFailure(errorCode);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (onVerifyListener != null) onVerifyListener.onFailure(errorCode);
            }
        });
    }

    /**
     * Sends the params as query (GET) or form (POST); the result comes back on the main thread,
     * as the body for HTTP 200 and as the HTTP status (or ERROR_NETWORK) otherwise.
     */
    private void http(String url, Map<String, String> params, Result result) {
        Request request;
        try {
            // Null values are skipped in both branches, so they are left out rather than sent as
            // empty.
            if (httpType == HTTP_POST) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) body.add(e.getKey(), e.getValue());
                }
                request = new Request.Builder().url(url).post(body.build()).build();
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) query.addQueryParameter(e.getKey(), e.getValue());
                }
                request = new Request.Builder().url(query.build()).build();
            }
        } catch (Exception e) {
            // A null or malformed url throws while the request is built, in either branch; this
            // turns it into ERROR_NETWORK, and no call is made.
            result.onError(ERROR_NETWORK);
            return;
        }
        (client != null ? client : NetworkClient.okhttp()).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> result.onError(ERROR_NETWORK));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read on OkHttp's thread before posting, so the main thread never
                // blocks on the network; a missing body counts as empty.
                String body = response.body() == null ? "" : response.body().string();
                handler.post(() -> {
                    // Only exactly 200 counts as success; a 204 or a 404 goes to onError with that
                    // code.
                    if (code == 200) {
                        result.onSuccess(body);
                    } else {
                        result.onError(code);
                    }
                });
            }
        });
    }

    private interface Result {
        void onSuccess(String json);

        void onError(int errorCode);
    }

    public static class Builder {
        /**
         * Each Builder wraps one Payment, so the setters write straight into it.
         */
        private final Payment payment = new Payment();

        public Builder setParams(Map<String, String> params) {
            payment.params = params;
            return this;
        }

        public Builder setHttpType(int httpType) {
            payment.httpType = httpType;
            return this;
        }

        public Builder setUrl(String url) {
            payment.url = url;
            return this;
        }

        public Builder setActivity(Activity activity) {
            payment.activity = activity;
            return this;
        }

        public Builder setClient(OkHttpClient client) {
            payment.client = client;
            return this;
        }

        public Builder setPay(IPayable pay) {
            payment.pay = pay;
            return this;
        }

        public Builder setOnRequestListener(PaymentListener.OnRequestListener listener) {
            payment.onRequestListener = listener;
            return this;
        }

        public Builder setOnParseListener(PaymentListener.OnParseListener listener) {
            payment.onParseListener = listener;
            return this;
        }

        public Builder setOnPayListener(PaymentListener.OnPayListener listener) {
            payment.onPayListener = listener;
            return this;
        }

        public Builder setOnVerifyListener(PaymentListener.OnVerifyListener listener) {
            payment.onVerifyListener = listener;
            return this;
        }

        /**
         * Runs every stage, starting with the order request.
         */
        public void start() {
            // Posted, so request() starts on the main thread on a later turn of the loop, even
            // when start() is called from another thread.
            payment.handler.post(payment::request);
        }

        /**
         * Starts at the parse stage with the given pay parameters.
         */
        public void pay(String json) {
            // Skips the request stage, so its listener is never called.
            payment.handler.post(() -> payment.parse(json));
        }
    }
}

/*
 * Receives WeChat SDK callbacks and resolves the payment callback that Pay keeps in the static
 * Pay.weChatWaiting. Each response clears that slot before calling the callback, so a payment is
 * resolved at most once. The activity finishes after every response.
 */
package cn.galdetix.amain.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.apayment.payment.pay.IPayable;
import cn.galdetix.apayment.payment.pay.Pay;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a payment that Pay.weChatH5xPay started: errCode 0 goes to the waiting payment's
 * success, any other code to its failure.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, UserHelper.WXAPPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        IPayable.Callback waiting = Pay.weChatWaiting;
        // The slot is cleared before the callback runs, so a callback that starts another payment
        // can store a new one without it being wiped here.
        Pay.weChatWaiting = null;
        if (waiting != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                waiting.onSuccess();
            } else {
                waiting.onFailure(resp.errCode);
            }
        }
        finish();
    }
}

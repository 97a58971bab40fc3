/*
 * Static helpers run the payment flow for a fragment. requestPaySponsor gets sponsor data, from
 * the server for property bills and month-card recharges and built locally for other business
 * types. It then branches on pay channel "1" or "2". Channel 2 either stores the pay-center
 * request as JSON or posts it and picks payStartParam by payMethod before opening
 * PayCheckFragment. pay() runs the payment library's request, parse, pay and verify stages, and
 * the verify listener posts EventPaySucceed. Subscriptions go into the RxManager of the fragment's
 * presenter, found by casting to one of two BaseFragment families.
 */
package cn.galdetix.acommon.apayment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.common.ErrorInfo;
import cn.galdetix.abase.common.RxManager;
import cn.galdetix.abase.log.ALog;
import cn.galdetix.abase.mvp.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp.view.base.BaseFragment;
import cn.galdetix.abase.network.http.HttpHelper;
import cn.galdetix.abase.utils.ToastUtils;
import cn.galdetix.acommon.ali.AliStart;
import cn.galdetix.acommon.wx.WxStart;
import cn.galdetix.apayment.payment.PayParams;
import cn.galdetix.apayment.payment.Payment;
import cn.galdetix.apayment.payment.PaymentListener;
import cn.galdetix.apayment.payment.network.NetworkClient;
import cn.galdetix.apayment.payment.pay.IPayable;
import cn.galdetix.apayment.payment.pay.Pay;
import cn.galdetix.webx5.BrowserX5Activity;

import com.example.caller.BankABCCaller;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 支付相关操作放在一起，方便维护和修改。
 */

public class PayCenterPresenter {

    private final String TAG = PayCenterPresenter.class.getSimpleName();

    /**
     * Sponsor value that getBankPayMethod treats as a bank community.
     */
    public static final int COMMUNITY_SPONSOR_ABC = 2;

    /**
     * Error callback that receives the server message and code for non-200 pay-center replies.
     */
    interface EView {
        void error(ErrorInfo errorInfo);
    }

    interface ENoTipsView extends EView {

    }

    /**
     * Success callback that receives the parsed reply.
     */
    interface SView<B> {
        void success(B data);
    }

    public interface ApiService {
        String requestPayCenter = "https://payment.example/push/payCenter/apiV2/payParam";

        @Headers("appCode: FCxshApp")
        @POST
        Observable<PayCenterBean> requestPayCenter(@Url String url, @Query("params") String params);
    }

    /**
     * Supplies pay() with the order URL and request parameters and receives the final pay result.
     */
    public interface OnVerifyListener {
        String getUrl();

        Map<String, String> getRequestParams();

        void setPayChannel(String payChannel);

        void onSuccess(PayParams params);

        void onFailure(int errorCode);
    }


    /**
     * Any fragment that is not the first BaseFragment type is cast to the mvp2 BaseFragment. Other
     * Fragment types fail with ClassCastException. The same precondition holds for dismissLoading,
     * getRxManager and setError.
     */
    public static void showLoading(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).showLoading();
        } else {
            ((cn.galdetix.abase.mvp2.view.base.BaseFragment) fragment).showLoading();
        }
    }

    public static void showLoading(Fragment fragment, String message) {

    }

    public static void dismissLoading(Fragment fragment) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).dismissLoading();
        } else {
            ((cn.galdetix.abase.mvp2.view.base.BaseFragment) fragment).dismissLoading();
        }
    }

    /**
     * Reaches through the fragment's presenter, so every subscription added here belongs to that
     * presenter's RxManager.
     */
    public static RxManager getRxManager(Fragment fragment) {
        return fragment instanceof BaseFragment
                ? ((BasePresenter) ((BaseFragment) fragment).mPresenter).mRxManager
                : ((cn.galdetix.abase.mvp2.presenter.base.BasePresenter) ((cn.galdetix.abase.mvp2.view.base.BaseFragment) fragment).mPresenter).mRxManager;

    }

    /**
     * Hands transport errors to the presenter's own error handling instead of showing a toast
     * here.
     */
    public static void setError(Fragment fragment, Throwable throwable) {
        if (fragment instanceof BaseFragment) {
            ((BasePresenter) ((BaseFragment) fragment).mPresenter).error(throwable);
        } else {
            ((cn.galdetix.abase.mvp2.presenter.base.BasePresenter) ((cn.galdetix.abase.mvp2.view.base.BaseFragment) fragment).mPresenter).error(throwable);
        }
    }

    //按业务类型获取支付发起参数，未知类型直接用本地参数构造
    public static Observable<PaySponsorBean> getObservable(final Params params) {
        // Every branch yields one PaySponsorBean stream; only the server branches run on the io
        // scheduler.
        Observable<PaySponsorBean> observable;
        // bizType must be non-null, because switching on a null String throws
        // NullPointerException.
        switch (params.bizType) {
            //物业账单缴费
            case "property_bill_pay":
                // Property bills are identified by billFids; the token and payMethod are sent
                // along.
                observable = HttpHelper.getService(PayService.class)
                        .requestPropertyPaySponsor(PayService.requestPropertyPaySponsor, params.token, params.billFids, params.payMethod)
                        .subscribeOn(Schedulers.io());
                break;
            //停车月卡充值
            case "park_month_card_recharge":
                // Month-card recharge sends the card fid, car number, month name and month count.
                observable = HttpHelper.getService(PayService.class)
                        .requestParkCardPaySponsor(PayService.requestParkCardPaySponsor, params.token, params.parkCardFid,
                                params.carNo, params.payMethod, params.monthName, params.monthCount).subscribeOn(Schedulers.io());
                break;
            // Any other type, for example "park_temporary_pay", gets a bean built from the
            // caller's own params, so payChannel and orderNo come straight from Params.
            default:
                observable = Observable.create(new Observable.OnSubscribe<PaySponsorBean>() {
                    @Override
                    public void call(Subscriber<? super PaySponsorBean> subscriber) {
                        PaySponsorBean paySponsorBean = new PaySponsorBean();
                        PaySponsorBean.DataBean data = new PaySponsorBean.DataBean();
                        data.setAuthCode(params.authCode);
                        data.setBizSubType(params.bizSubType);
                        data.setBizType(params.bizType);
                        data.setFromSys(params.fromSys);
                        data.setOrderNo(params.orderNo);
                        data.setPayChannel(params.payChannel);
                        data.setPaymentType(params.paymentType);
                        data.setStoreKey(params.storeKey);
                        paySponsorBean.setData(data);
                        // Code 200 makes the locally built bean pass the same success check as a
                        // server reply in requestPaySponsor.
                        paySponsorBean.setCode(200);
                        // Emits exactly one item.
                        subscriber.onNext(paySponsorBean);
                    }
                }).subscribeOn(Schedulers.computation());
                break;
        }
        return observable;
    }

    /**
     * The returned listener reads params when called, not when created, so later changes to params
     * are seen.
     */
    public static OnVerifyListener getOnVerifyListener(final Params params) {
        return new OnVerifyListener() {
            @Override
            public void setPayChannel(String payChannel) {
            }

            @Override
            public String getUrl() {
                // A bizType outside the three cases leaves url null, and pay() passes it to setUrl
                // unchanged.
                String url = null;
                switch (params.bizType) {
                    case "property_bill_pay":
                        url = cn.galdetix.apayment.payment.network.PayService.requestPropertyOrder;
                        break;
                    case "park_month_card_recharge":
                        url = cn.galdetix.apayment.payment.network.PayService.requestCarCardOrder;
                        break;
                    case "park_temporary_pay":
                        url = cn.galdetix.apayment.payment.network.PayService.requestTempParkOrder;
                        break;
                }
                return url;
            }

            @Override
            public Map<String, String> getRequestParams() {
                // A new map on every call, so pay() can add payMethod without touching shared
                // state. The token is always present. For example, a month-card recharge with
                // monthCount 3 adds parkCardFid, monthName and "3".
                Map<String, String> map = new HashMap<>();
                map.put("token", params.token);
                switch (params.bizType) {
                    case "property_bill_pay":
                        map.put("billFids", params.billFids);
                        break;
                    case "park_month_card_recharge":
                        map.put("parkCardFid", params.parkCardFid);
                        map.put("monthName", params.monthName);
                        map.put("monthCount", params.monthCount + "");
                        break;
                    case "park_temporary_pay":
                        map.put("carNo", params.carNo);
                        map.put("parkPlaceFid", params.parkPlaceFid);
                        break;
                }
                return map;
            }

            @Override
            public void onSuccess(PayParams payParams) {
                // Ignores the PayParams argument and only broadcasts the success event.
                EventBus.getDefault().post(new EventPaySucceed());
            }

            @Override
            public void onFailure(int errorCode) {
            }
        };
    }

    /**
     * The reply is delivered on the main thread.
     */
    public static void requestPayCenter(Fragment fragment, PayCenterParamsBean bean, final SView<PayCenterBean> sView, final EView eView) {
        getRxManager(fragment).add(
                HttpHelper.getService(ApiService.class).requestPayCenter(ApiService.requestPayCenter, new Gson().toJson(bean))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<PayCenterBean>() {
                            @Override
                            public void call(PayCenterBean bean) {
                                // Only code 200 counts as success; any other code reaches eView
                                // with the server message and code. Transport failures go to
                                // setError instead of eView.
                                if (bean.getCode() == 200) {
                                    sView.success(bean);
                                } else {
                                    eView.error(new ErrorInfo(bean.getMessage(), bean.getCode()));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                setError(fragment, throwable);
                            }
                        }));
    }

    /**
     * The default is 500. Only the bank sponsor can yield 501. Example: sponsor 2 with the bank
     * app available gives 501, without it gives 500, and sponsor 1 gives 500.
     */
    public static int getBankPayMethod(int sponsor, Activity activity) {
        int payMethod = 500;
        switch (sponsor) {
            case COMMUNITY_SPONSOR_ABC:     //农行类型小区
                boolean isBankABCAvaiable = BankABCCaller.isBankABCAvaiable(activity);
                if (isBankABCAvaiable) {
                    payMethod = 501;
                } else {
                    payMethod = 500;
                }
                break;
            default:
                break;
        }
        return payMethod;
    }

    public static void requestPaySponsor(final Fragment fragment, final Params params) {
        // Read once, so every later branch uses the method chosen before the request.
        final int payMethod = params.payMethod;
        // Each terminal branch below must call dismissLoading, or the loading state stays on.
        PayCenterPresenter.showLoading(fragment);
        getRxManager(fragment).add(
                getObservable(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<PaySponsorBean>() {
                            @Override
                            public void call(PaySponsorBean data) {
                                if (data.getCode() == 200) {
                                    // Channel "1" opens PayCheckFragment with params unchanged.
                                    if (TextUtils.equals(data.getData().getPayChannel(), "1")) {
                                        if (payMethod == 206) {
                                            startFragment(fragment, params);
                                        } else {
                                            startFragment(fragment, params);
                                        }
                                        PayCenterPresenter.dismissLoading(fragment);
                                    } else if (TextUtils.equals(data.getData().getPayChannel(), "2")) {
                                        PayCenterParamsBean bean = new PayCenterParamsBean();
                                        bean.setFromSys(data.getData().getFromSys());
                                        bean.getData().setBizType(data.getData().getBizType());
                                        bean.getData().setBizSubType(data.getData().getBizSubType());
                                        bean.getData().setPaymentType(data.getData().getPaymentType());
                                        bean.getData().setPayChannel(data.getData().getPayChannel());
                                        // Stored on params so that PayCheckFragment receives the
                                        // order number.
                                        params.orderNo = data.getData().getOrderNo();
                                        bean.getData().setOrderNo(params.orderNo);
                                        bean.getData().setAuthCode(data.getData().getAuthCode());
                                        bean.getData().setStoreKey(data.getData().getStoreKey());
                                        // For payMethod 206 the pay center is not called; the
                                        // request JSON itself becomes payStartParam.
                                        if (payMethod == 206) {
                                            PayCenterPresenter.dismissLoading(fragment);
                                            params.payStartParam = new Gson().toJson(bean);
                                            startFragment(fragment, params);
                                        } else {
                                            PayCenterPresenter.requestPayCenter(fragment
                                                    , bean
                                                    , pureData -> {
                                                        // For payMethod 101 the pay center's payUrl becomes
                                                        // payStartParam.
                                                        if (payMethod == 101) {
                                                            PayCenterPresenter.dismissLoading(fragment);
                                                            params.payStartParam = pureData.getData().getPayUrl();
                                                            startFragment(fragment, params);
                                                        } else if (payMethod == 500
                                                                || payMethod == 501) {
                                                            // Availability is checked again when the reply
                                                            // arrives, not taken from the payMethod that was
                                                            // chosen earlier.
                                                            boolean isBankABCAvaiable = BankABCCaller.isBankABCAvaiable(fragment.getActivity());
                                                            if (isBankABCAvaiable) {
                                                                //如果是APP，吊起农行掌银，完成支付。
                                                                if (payMethod == 501) {
                                                                    // outTradeNo2 serves both as payStartParam and as
                                                                    // the argument to startBankABC. PayCheckFragment is
                                                                    // started before the bank app is launched.
                                                                    String out_trade_no2 = pureData.getData().getOutTradeNo2();
                                                                    if (!TextUtils.isEmpty(out_trade_no2)) {
                                                                        params.payStartParam = out_trade_no2;
                                                                        startFragment(fragment, params);
                                                                        BankABCCaller.startBankABC(fragment.getActivity(), "com.aglhz.cxsh", "cn.galdetix.amain.yicommunity.main.MainActivity", "pay", out_trade_no2);
                                                                    } else {
                                                                        ToastUtils.showToast(fragment.getContext(), "订单号为空！");
                                                                    }
                                                                }
                                                            } else {
                                                                //未安装农行掌银时，询问是否跳转网页支付。
                                                                if (payMethod == 500) {
                                                                    String payUrl = pureData.getData().getPayUrl();
                                                                    if (!TextUtils.isEmpty(payUrl)) {
                                                                        // Only the positive button stores payUrl and opens
                                                                        // PayCheckFragment; the negative button just closes
                                                                        // the dialog.
                                                                        new AlertDialog.Builder(fragment.getActivity())
                                                                                .setTitle("温馨提示")
                                                                                .setMessage("没安装农行掌银，或已安装版本不支持，\n是否跳转农行网页支付？")
                                                                                .setPositiveButton("确定", (dialog, which) -> {
                                                                                    params.payStartParam = payUrl;
                                                                                    startFragment(fragment, params);
                                                                                })
                                                                                .setNegativeButton("取消", null)
                                                                                .show();
                                                                    } else {
                                                                        ToastUtils.showToast(fragment.getContext(), "跳转地址为空：payUrl==null");
                                                                    }
                                                                }
                                                            }
                                                            PayCenterPresenter.dismissLoading(fragment);
                                                        }
                                                    }
                                                    , e -> {
                                                        PayCenterPresenter.dismissLoading(fragment);
                                                        ToastUtils.showToast(fragment.getContext(), e.getMessage());
                                                    });
                                        }
                                    } else {
                                        // Any channel other than "1" or "2" is reported with its
                                        // value, for example "3" in "支付通道3未开通…".
                                        PayCenterPresenter.dismissLoading(fragment);
                                        ToastUtils.showToast(fragment.getContext(), "支付通道" + data.getData().getPayChannel() + "未开通，请先更新应用");
                                    }
                                } else {
                                    PayCenterPresenter.dismissLoading(fragment);
                                    ToastUtils.showToast(fragment.getContext(), data.getMsg());
                                }
                            }
                        }, throwable -> PayCenterPresenter.setError(fragment, throwable)));
    }

    public static void startWxApp(Fragment fragment, Params params) {
        // Pays through Pay.weChatH5xPay(false) with payMethod 203.
        pay(fragment, Pay.weChatH5xPay(false), 203, params);
    }

    public static void startAliSdk(Fragment fragment, Params params) {
        // Pays through Pay.aliAppPay with payMethod 102.
        pay(fragment, Pay.aliAppPay(), 102, params);
    }

    public static void startWxMiniProgram(Fragment fragment, String url) {
        WxStart.showWxMiniProgramCxshPaythefees(fragment, url);
    }

    public static void startAbcBankApp(Fragment fragment, String params) {
        // Hands params to the BankABCCaller as the last argument, next to fixed package, activity
        // and "pay" values.
        BankABCCaller.startBankABC(fragment.getActivity(), "com.aglhz.cxsh"
                , "cn.galdetix.amain.yicommunity.main.MainActivity"
                , "pay", params);
    }

    public static void startAbcBankH5(Fragment fragment, String params) {
        // Opens the given URL in BrowserX5Activity with an empty title, scheme URLs enabled and
        // downloads allowed.
        Intent intent = new Intent(fragment.getActivity(), BrowserX5Activity.class);
        intent.putExtra("url", params);
        intent.putExtra("title", "");
        intent.putExtra("isSchemeUrl", true);
        intent.putExtra("isAllowDownload", true);
        fragment.getActivity().startActivity(intent);
    }

    public static void startAliApp(final Fragment fragment, String url) {
        AliStart.showAliScanAndReadQrcode(fragment, url);
    }

    /**
     * Builds the order request from getOnVerifyListener(params) and runs the payment library with
     * four listeners. The log tags 1 to 4 mark the request, parse, pay and verify stages.
     */
    public static void pay(Fragment fragment, IPayable pay, int payMethod, Params params) {
        final Fragment finalFragment = fragment;
        OnVerifyListener verifyListener = getOnVerifyListener(params);
        // A one-element array lets the anonymous parse listener store its result for the pay
        // listener; it stays null if parsing never succeeds.
        final PayParams[] payParams = new PayParams[1];
        Map<String, String> mapParams = verifyListener.getRequestParams();
        // payMethod travels as a string, for example 203 becomes "203".
        mapParams.put("payMethod", payMethod + "");
        Payment.builder()
                .setParams(mapParams)
                .setHttpType(2)
                .setUrl(verifyListener.getUrl())
                .setActivity(fragment.getActivity())
                .setClient(NetworkClient.okhttp())
                .setPay(pay)
                .setOnRequestListener(new PaymentListener.OnRequestListener() {
                    @Override
                    public void onStart() {
                        ALog.e("1.请求 开始-------->");
                        PayCenterPresenter.showLoading(finalFragment, "请求订单中");
                    }

                    @Override
                    public void onSuccess(String json) {
                        ALog.e("1.请求 成功-------->" + json);
                        PayCenterPresenter.showLoading(finalFragment, "订单请求成功，等待解析");
                    }

                    @Override
                    public void onError(int errorCode) {
                        ALog.e("1.请求 失败-------->" + errorCode);
                        // Request and parse errors end the loading state and show a snackbar;
                        // verifyListener is not told about them.
                        PayCenterPresenter.dismissLoading(finalFragment);
                        DialogHelper.errorSnackbar(finalFragment.getView(), "订单请求失败");
                    }
                })
                .setOnParseListener(new PaymentListener.OnParseListener() {
                    @Override
                    public void onStart(String json) {
                        ALog.e("2.解析 开始-------->" + json);
                        PayCenterPresenter.showLoading(finalFragment, "正在解析");
                    }

                    @Override
                    public void onSuccess(PayParams payParam) {
                        payParams[0] = payParam;
                        ALog.e("2.解析 成功-------->");
                        PayCenterPresenter.showLoading(finalFragment, "解析成功");
                    }

                    @Override
                    public void onError(int errorCode) {
                        ALog.e("2.解析 失败------->" + errorCode);
                        PayCenterPresenter.dismissLoading(finalFragment);
                        DialogHelper.errorSnackbar(finalFragment.getView(), "解析异常");
                    }
                })
                .setOnPayListener(new PaymentListener.OnPayListener() {
                    @Override
                    public void onStart(int payType, String outTradeNo) {
                        // The library's outTradeNo replaces params.orderNo when payment starts.
                        params.orderNo = outTradeNo;
                        ALog.e("3.支付 开始-------->" + payType);
                        PayCenterPresenter.showLoading(finalFragment, "正在支付");
                    }

                    @Override
                    public void onSuccess(int payType) {
                        ALog.e("3.支付 成功-------->" + payType);
                        PayCenterPresenter.dismissLoading(finalFragment);
                        // Success at the pay stage fires verifyListener.onSuccess, which posts
                        // EventPaySucceed. The verify stage's own onSuccess only dismisses
                        // loading.
                        verifyListener.onSuccess(payParams[0]);
                    }

                    @Override
                    public void onFailure(int payType, int errorCode) {
                        ALog.e("3.支付 失败-------->" + payType + "----------errorCode-->" + errorCode);
                        PayCenterPresenter.dismissLoading(finalFragment);
                    }

                    @Override
                    public void onFailure(int payType, String errorMsg) {
                        ALog.e("3.支付 失败-------->" + payType + "----------errorMsg-->" + errorMsg);
                        PayCenterPresenter.dismissLoading(finalFragment);
                        // The view can be null once the fragment's view is gone; post runs the
                        // snackbar on that view's UI thread.
                        if (finalFragment.getView() != null) {
                            finalFragment.getView().post(() -> DialogHelper.errorSnackbar(finalFragment.getView(), errorMsg));
                        }
                    }
                })
                .setOnVerifyListener(new PaymentListener.OnVerifyListener() {
                    @Override
                    public void onStart() {
                        ALog.e("4.检验 开始--------");
                        PayCenterPresenter.showLoading(finalFragment, "正在确认");
                    }

                    @Override
                    public void onSuccess() {
                        ALog.e("4.检验 成功--------");
                        PayCenterPresenter.dismissLoading(finalFragment);
                    }


                    @Override
                    public void onFailure(int errorCode) {
                        ALog.e("4.检验 失败--------errorCode-->" + errorCode);
                        PayCenterPresenter.dismissLoading(finalFragment);
                        if (finalFragment.getView() != null) {
                            finalFragment.getView().post(() -> DialogHelper.errorSnackbar(finalFragment.getView(), "确认失败，请稍后再查看"));
                        }
                        // Passes the verify error code on to the listener from
                        // getOnVerifyListener.
                        verifyListener.onFailure(errorCode);
                    }
                })
                .start();
    }

    /**
     * The hosting activity must be a SupportActivity. startWithPop opens PayCheckFragment with
     * params and pops the current fragment.
     */
    public static void startFragment(Fragment fragment, Params params) {
        ((SupportActivity) fragment.getActivity()).startWithPop(PayCheckFragment.newInstance(params));
    }
}

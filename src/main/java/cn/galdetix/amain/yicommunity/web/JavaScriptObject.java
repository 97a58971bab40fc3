/*
 * Bridges a WebView page to native code: each @JavascriptInterface method can be called from
 * JavaScript. Each method passes its call to the WebFragment given at construction, to
 * UserHelper's static session fields, or to payment, image and API helpers. Session data such as
 * token, account, redirect URL and pay result types is read and written straight on UserHelper, so
 * every page sees the same values. The two payment entry points drive Payment.builder through
 * parse, pay and verify stages. Their listeners share one lazily built loading dialog through
 * showLoading and dismissLoading, and answers that need structure are returned as Gson JSON
 * strings.
 */
package cn.galdetix.amain.yicommunity.web;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.log.ALog;
import cn.galdetix.abase.utils.ToastUtils;
import cn.galdetix.acommon.apayment.Params;
import cn.galdetix.acommon.apayment.PaySelectFragment;
import cn.galdetix.adialog.dialog.LoadingDialog;
import cn.galdetix.amain.yicommunity.common.PermissionHelper;
import cn.galdetix.amain.yicommunity.cxsh.CxshApi;
import cn.galdetix.amain.yicommunity.login.LoginActivity;
import cn.galdetix.amain.yicommunity.qrcode.QRCodeActivity;
import cn.galdetix.apayment.payment.PayParams;
import cn.galdetix.apayment.payment.Payment;
import cn.galdetix.apayment.payment.PaymentListener;
import cn.galdetix.apayment.payment.pay.Pay;

import com.google.gson.Gson;

/**
 * Keeps one WebFragment for all calls and one LoadingDialog that is reused across payments.
 */
public class JavaScriptObject {
    private WebFragment mWebFragment;
    /**
     * Null until the first showLoading call, which dismissLoading checks before dismissing.
     */
    private LoadingDialog loadingDialog;
    private final CxshApi cxshApi = new CxshApi();

    public JavaScriptObject(WebFragment webFragment) {
        mWebFragment = webFragment;
    }

    /**
     * 后退一页
     */
    @JavascriptInterface
    public void goBack() {
        // Navigation methods only forward to mWebFragment, which decides what back, forward and
        // reload mean.
        mWebFragment.goBack();
    }

    /**
     * 前进一页
     */
    @JavascriptInterface
    public void goForward() {
        mWebFragment.goForward();
    }

    /**
     * 重新加载url页面
     */
    @JavascriptInterface
    public void reload() {
        mWebFragment.reload();
    }

    @JavascriptInterface
    public void reLaunch() {
        mWebFragment.reLaunch();
    }

    @JavascriptInterface
    public void reNewLaunch() {
        mWebFragment.reNewLaunch();
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void webFinish() {
        // Finishes the whole host activity, not only this fragment.
        mWebFragment.getActivity().finish();
    }

    /**
     * 设置原生顶栏的显示和隐藏
     */
    @JavascriptInterface
    public void setTopbarVisibe(String visible) {
        // The string is passed through as received, and interpreting it is up to setTopbarVisible.
        mWebFragment.setTopbarVisible(visible);
    }

    /**
     * Toast
     */
    @JavascriptInterface
    public void showTips(final String toast, int duration) {
        if (mWebFragment != null) {
            // Bridge methods run on a WebView background thread, so the toast goes through
            // mWebFragment.post. The null check is repeated because the Runnable runs later.
            mWebFragment.post(() -> {
                if (mWebFragment != null) {
                    ToastUtils.showToast(mWebFragment.getContext(), toast, duration);
                }
            });
        }
    }

    /**
     * 获取手机品牌
     */
    @JavascriptInterface
    public String getDeviceBrank() {
        // Lower-cases with the default locale, so a manufacturer reported as "ABC" comes back as
        // "abc".
        return Build.MANUFACTURER.toLowerCase();
    }

    /**
     * 返回Token
     */
    @JavascriptInterface
    public String getToken() {
        // Returned as stored, without the "" fallback that getMemberId and getLoginAccount use.
        return UserHelper.token;
    }

    /**
     * 返回UserId
     */
    @JavascriptInterface
    public String getMemberId() {
        // Gives "" rather than null when no user is logged in, so the page always receives a
        // string.
        return UserHelper.userInfo != null ? UserHelper.userInfo.getId() : "";
    }

    /**
     * 返回应用权限设置页面
     */
    @JavascriptInterface
    public void permissions() {
        PermissionHelper.openAppDetailSetting(mWebFragment.getActivity());
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void toLogin() {
        Intent intent = new Intent(mWebFragment.getActivity(), LoginActivity.class);
        intent.putExtra("action", "login");
        // SINGLE_TOP reuses a LoginActivity already on top rather than stacking another. This and
        // toRegister differ only in the "action" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mWebFragment.startActivity(intent);
    }

    /**
     * 注册
     */
    @JavascriptInterface
    public void toRegister() {
        Intent intent = new Intent(mWebFragment.getActivity(), LoginActivity.class);
        intent.putExtra("action", "register");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mWebFragment.startActivity(intent);
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout() {
        // Clears the stored session only, and the page is not reloaded or redirected here.
        UserHelper.clear();
    }

    /**
     * 获取用户信息，如果为空，返回""
     */
    @JavascriptInterface
    public String getMemberInfo() {
        // Gson serializes every field of the user object, so all of them reach the page.
        return UserHelper.userInfo != null ? new Gson().toJson(UserHelper.userInfo) : "";
    }

    /**
     * 获取保存的登录用户账号，没有为 ""
     */
    @JavascriptInterface
    public String getLoginAccount() {
        return UserHelper.account != null ? UserHelper.account : "";
    }

    /**
     * 获取保存的登录用密码，没有为 ""；只交给H5根地址（rootLink）站点上的页面，别的页面也为 ""
     */
    @JavascriptInterface
    public String getLoginPassword() {
        // Both conditions must hold: even with a saved password, a page that isRootSitePage()
        // rejects gets "".
        return UserHelper.password != null && mWebFragment.isRootSitePage() ? UserHelper.password : "";
    }

    /**
     * 设置支付成功的返回类型
     */
    @JavascriptInterface
    public void setPaySucceedResultType(String resultType) {
        // Stored on UserHelper for the payment flow to read later, with no validation here.
        UserHelper.paySucceedResultType = resultType;
    }

    /**
     * 设置支付失败的返回类型
     */
    @JavascriptInterface
    public void setPayFailResultType(String resultType) {
        UserHelper.payFailResultType = resultType;
    }

    /**
     * 获取要跳转的url，获取后，清空
     */
    @JavascriptInterface
    public String getRedirectUrl() {
        // Read-then-clear: after setRedirectUrl("a"), the first call returns "a" and the next
        // returns "" until the URL is set again.
        String url = UserHelper.redirectUrl;
        UserHelper.redirectUrl = "";
        return url;
    }

    /**
     * 设置要跳转的url
     */
    @JavascriptInterface
    public void setRedirectUrl(String url) {
        // Overwrites any pending URL; the next getRedirectUrl hands it out once.
        UserHelper.redirectUrl = url;
    }

    /**
     * 充值
     */
    @JavascriptInterface
    public void rechargePay(String name, String money, String communityCode, String merchantFid, String accountFid, String payMethod, String rechargeTypeFid) {
        // Amounts and ids pass through as strings; parsing them and making the request are left to
        // CxshApi.
        cxshApi.rechargePay(mWebFragment, name, money, communityCode, merchantFid, accountFid, payMethod, rechargeTypeFid);
    }

    /**
     * 停车缴费
     */
    @JavascriptInterface
    public void parkTicketBuy(String name, String money, String communityCode, String merchantFid, String accountFid, String payMethod, String parkTicketFid, String count) {
        // count arrives as a string like the other arguments and is passed on unparsed.
        cxshApi.parkTicketBuy(mWebFragment, name, money, communityCode, merchantFid, accountFid, payMethod, parkTicketFid, count);
    }

    /**
     * 支付
     *
     * @param content      内容
     * @param money        支付金额
     * @param communityKey 所属小区
     * @param bizType      业务类型，[大类]
     * @param bizSubType   业务子类型[子类]
     * @param paymentType  支付类型
     * @param payChannel   支付渠道，为空时按2处理
     * @param orderNo      自己系统的订单号
     * @param storeKey     商家ID
     * @param fromSys      来源系统
     * @param extra        未使用
     */
    @JavascriptInterface
    public void selectPayType(String content, String money, String communityKey, String bizType, String bizSubType, String paymentType, String payChannel, String orderNo, String storeKey, String fromSys, String extra) {
        // Fills the object from Params.getInstance() field by field and hands it to
        // PaySelectFragment. The extra argument is never read.
        Params params = Params.getInstance();
        params.content = content;
        params.money = money;
        params.bizType = bizType;
        params.bizSubType = bizSubType;
        params.paymentType = paymentType;
        // An empty or null payChannel gives sponsor 2 while the payChannel field keeps what was
        // passed. "3" gives sponsor 3, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        params.sponsor = Integer.parseInt(TextUtils.isEmpty(payChannel) ? "2" : payChannel);
        params.payChannel = payChannel;
        params.orderNo = orderNo;
        params.storeKey = storeKey;
        params.fromSys = fromSys;
        params.communityCode = communityKey;
        // Opens the pay-method selection screen through mWebFragment.start.
        mWebFragment.start(PaySelectFragment.newInstance(params));
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getAppVersion() {
        // Version code and name are read fresh from the fragment's context on every call.
        return new Gson().toJson(new AppVersionBean(mWebFragment));
    }

    /**
     * 走升级
     *
     * @param isShowNewestTips 是否提示已是最新版本。
     */
    @JavascriptInterface
    public void appUpdate(boolean isShowNewestTips) {
        // The flag only decides whether an already-current version is announced, and the update
        // check belongs to mWebFragment.
        mWebFragment.appUpdate(isShowNewestTips);
    }

    /**
     * 获取服务器环境
     */
    @JavascriptInterface
    public String getEnvironment() {
        // The bean copies UserHelper.isTestEnvironment when built, so the JSON shows the flag at
        // call time.
        return new Gson().toJson(new EnvironmentBean());
    }

    /**
     * 设置服务器环境
     */
    @JavascriptInterface
    public void setEnvironment() {
        // No argument: each call flips between test and normal environment, and then the stored
        // session is cleared.
        UserHelper.setTestEnvironment(!UserHelper.isTestEnvironment);
        UserHelper.clear();
    }

    /**
     * 保存图片到相册
     */
    @JavascriptInterface
    public void saveImgToMedia(String filename, String base64) {
        // Name and Base64 content go to SaveImageUtils together with the activity, which decides
        // what is written.
        SaveImageUtils.saveImage(filename, base64, mWebFragment.getActivity());
    }

    /**
     * 将图片转换为Base64编码的字符串
     */
    @JavascriptInterface
    public String getImgBase64(String imgPath, int width, int height) {
        // Blocks this bridge thread until Glide finishes. A side of 10 or less loads at original
        // size, and any failure returns "".
        return ImageUtils.imageToBase64(imgPath, width, height, mWebFragment.getActivity());
    }

    /**
     * 调用摄像头扫描二维码
     */
    @JavascriptInterface
    public void scanCode(String type) {
        Intent intent = new Intent(mWebFragment.getActivity(), QRCodeActivity.class);
        intent.putExtra("subType", type);
        // The scan result comes back to the fragment's onActivityResult under request code 901,
        // and the type travels as the "subType" extra.
        mWebFragment.startActivityForResult(intent, 901);
    }

    /**
     * 供H5调用的微信支付，js调用此方法，传一个字符串（JSON）
     *
     * @param data 支付参数
     */
    @JavascriptInterface
    public void appWeixinPay(final String data) {
        ALog.e("JS--WX-->" + data);
        // Taken once and captured by every listener below as the anchor for snackbars.
        View decorView = mWebFragment.getActivity().getWindow().getDecorView();
        // Listeners follow parse, pay and verify. Each onStart shows the loading dialog or changes
        // its text, and parse success keeps it open. Every failure and the final verify success
        // dismiss it.
        Payment.builder()
                .setActivity(mWebFragment.getActivity())
                .setPay(Pay.weChatH5xPay())
                .setOnParseListener(new PaymentListener.OnParseListener() {
                    @Override
                    public void onStart(String json) {
                        ALog.e("2.解析 开始-------->" + json);
                        showLoading("正在解析");
                    }

                    @Override
                    public void onSuccess(PayParams payParams) {
                        ALog.e("2.解析 成功-------->" + payParams.toString());
                        // The dialog stays open with new text, unlike the error path, which
                        // dismisses it.
                        showLoading("解析成功");
                    }

                    @Override
                    public void onError(int code) {
                        ALog.e("2.解析 失败------->" + code);
                        dismissLoading();
                        DialogHelper.errorSnackbar(decorView, "解析异常");
                    }
                })
                .setOnPayListener(new PaymentListener.OnPayListener() {
                    @Override
                    public void onStart(int payType, String outTradeNo) {
                        ALog.e("3.支付 开始-------->" + payType);
                        showLoading("正在支付");
                    }

                    @Override
                    public void onSuccess(int payType) {
                        ALog.e("3.支付 成功-------->" + payType);
                        dismissLoading();
                        // Success is announced here; verify onSuccess later only dismisses the
                        // dialog and shows nothing.
                        DialogHelper.successSnackbar(decorView, "支付成功");
                    }

                    @Override
                    public void onFailure(int payType, int code) {
                        ALog.e("3.支付 失败-------->" + payType + "----------errorCode-->" + code);
                        dismissLoading();
                        if (decorView != null) {
                            // Posted to decorView, so the snackbar runs on the UI thread. The
                            // errorMsg overload below shows its message directly without posting.
                            decorView.post(() -> DialogHelper.errorSnackbar(decorView, "支付失败，请重试"));
                        }
                    }

                    @Override
                    public void onFailure(int payType, String errorMsg) {
                        dismissLoading();
                        DialogHelper.errorSnackbar(decorView, errorMsg);
                    }
                })
                .setOnVerifyListener(new PaymentListener.OnVerifyListener() {
                    @Override
                    public void onStart() {
                        ALog.e("4.检验 开始--------");
                        showLoading("正在确认");
                    }

                    @Override
                    public void onSuccess() {
                        ALog.e("4.检验 成功--------");
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(int code) {
                        ALog.e("4.检验 失败--------errorCode-->" + code);
                        dismissLoading();
                        if (decorView != null) {
                            // A verify failure follows a payment that already reported success, so
                            // only confirmation is said to have failed.
                            decorView.post(() -> DialogHelper.errorSnackbar(decorView, "确认失败，请稍后再查看"));
                        }
                    }
                }).pay(data);
    }

    /**
     * 供H5调用的支付宝支付，js调用此方法，传一个字符串（JSON）
     *
     * @param data 支付参数
     */
    @JavascriptInterface
    public void appAliPay(final String data) {
        ALog.e("JS--appAliPay-->" + data);
        View decorView = mWebFragment.getActivity().getWindow().getDecorView();
        // Same listeners as appWeixinPay, differing only in Pay.aliAppPay(), so a change to one
        // flow's callbacks needs the same change in the other.
        Payment.builder()
                .setActivity(mWebFragment.getActivity())
                .setPay(Pay.aliAppPay())
                .setOnParseListener(new PaymentListener.OnParseListener() {
                    @Override
                    public void onStart(String json) {
                        ALog.e("2.解析 开始-------->" + json);
                        showLoading("正在解析");
                    }

                    @Override
                    public void onSuccess(PayParams payParams) {
                        ALog.e("2.解析 成功-------->" + payParams.toString());
                        showLoading("解析成功");
                    }

                    @Override
                    public void onError(int code) {
                        ALog.e("2.解析 失败------->" + code);
                        dismissLoading();
                        DialogHelper.errorSnackbar(decorView, "解析异常");
                    }
                })
                .setOnPayListener(new PaymentListener.OnPayListener() {
                    @Override
                    public void onStart(int payType, String outTradeNo) {
                        ALog.e("3.支付 开始-------->" + payType);
                        showLoading("正在支付");
                    }

                    @Override
                    public void onSuccess(int payType) {
                        ALog.e("3.支付 成功-------->" + payType);
                        dismissLoading();
                        DialogHelper.successSnackbar(decorView, "支付成功");
                    }

                    @Override
                    public void onFailure(int payType, int code) {
                        ALog.e("3.支付 失败-------->" + payType + "----------errorCode-->" + code);
                        dismissLoading();
                        if (decorView != null) {
                            decorView.post(() -> DialogHelper.errorSnackbar(decorView, "支付失败，请重试"));
                        }
                    }

                    @Override
                    public void onFailure(int payType, String errorMsg) {
                        dismissLoading();
                        DialogHelper.errorSnackbar(decorView, errorMsg);
                    }
                })
                .setOnVerifyListener(new PaymentListener.OnVerifyListener() {
                    @Override
                    public void onStart() {
                        ALog.e("4.检验 开始--------");
                        showLoading("正在确认");
                    }

                    @Override
                    public void onSuccess() {
                        ALog.e("4.检验 成功--------");
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(int code) {
                        ALog.e("4.检验 失败--------errorCode-->" + code);
                        dismissLoading();
                        if (decorView != null) {
                            decorView.post(() -> DialogHelper.errorSnackbar(decorView, "确认失败，请稍后再查看"));
                        }
                    }
                }).pay(data);
    }

    /**
     * Builds the dialog once with no background dimming. Later calls reuse it, show it and set the
     * new text.
     */
    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mWebFragment.getActivity());
            loadingDialog.setDimAmount(0);
        }
        loadingDialog.show();
        loadingDialog.setText(text);
    }

    /**
     * Does nothing when showLoading was never called; the dialog is kept for reuse.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}

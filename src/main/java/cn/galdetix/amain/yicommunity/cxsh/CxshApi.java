/*
 * Starts two paid flows, a recharge and a parking ticket purchase. Each one builds a RequestBean
 * with server key type 4 and posts it form-encoded through the fragment's presenter. On success it
 * passes the returned PayParamsBean to selectPayType, which copies it into the payment Params and
 * opens PaySelectFragment. Both flows share the isRequest flag, so while one post is outstanding
 * neither method sends another; the success and error callbacks both clear it.
 */
package cn.galdetix.amain.yicommunity.cxsh;

import android.text.TextUtils;

import cn.galdetix.abase.common.ErrorInfo;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.acommon.apayment.Params;
import cn.galdetix.acommon.apayment.PaySelectFragment;

public class CxshApi {
    /**
     * Set just before a post and cleared in either callback; a call made while it is true still
     * shows loading, then returns from the posted runnable without sending.
     */
    private boolean isRequest = false;
    /**
     * Base address; each endpoint path is appended to it.
     */
    String url = "https://m.app-host.example/merchant";

    /**
     * 充值缴费
     *
     * @param accountFid     业主fid
     * @param payMethod      充值渠道
     * @param rechargeTypeFid 充值类型fid
     */
    public void rechargePay(final BaseFragment fragment, final String name, final String money, final String communityCode, final String merchantFid, final String accountFid, final String payMethod, final String rechargeTypeFid) {

        //在getView启动post方法，避免控件还没有初始化就已经去使用了。
        fragment.getView().post(() -> {
            fragment.showLoading();

            // The action is null; only the fields this flow needs are set below, and the rest of
            // the business params stay null.
            RequestBean requestBean = new RequestBean(null);
            requestBean.setServerPukType(4);

            requestBean.businessParams.setMerchantFid(merchantFid);
            requestBean.businessParams.setAccountFid(accountFid);
            requestBean.businessParams.setPayMethod(payMethod);
            requestBean.businessParams.setRechargeTypeFid(rechargeTypeFid);

            if (!isRequest) {
                isRequest = true;
                fragment.mPresenter.postUrlEncoded(requestBean, url + "/api/v1/cxsb/recharge/recharge", PayParamsBean.class, new BaseContract.SView<PayParamsBean>() {
                    @Override
                    public void onSuccess(PayParamsBean data) {
                        isRequest = false;//设置请求标志为false，可重新请求。
                        // name, money and communityCode come from the caller, not from the server
                        // response, and pass through unchanged to the payment screen.
                        selectPayType(fragment, name, money, communityCode, data);
                    }
                }, new BaseContract.SubError() {
                    @Override
                    public void onError(ErrorInfo error) {
                        isRequest = false;
                    }
                });
            }
        });
    }

    /**
     * 购买停车卡
     */
    public void parkTicketBuy(final BaseFragment fragment, final String name, final String money, final String communityCode, final String merchantFid,
                              final String accountFid, final String payMethod, final String parkTicketFid, final String count) {

        //在getView启动post方法，避免控件还没有初始化就已经去使用了。
        fragment.getView().post(() -> {
            fragment.showLoading();

            RequestBean requestBean = new RequestBean(null);
            requestBean.setServerPukType(4);

            requestBean.businessParams.setMerchantFid(merchantFid);
            requestBean.businessParams.setAccountFid(accountFid);
            requestBean.businessParams.setPayMethod(payMethod);
            // Same request shape as rechargePay, but it carries the ticket fid and count in place
            // of the recharge type.
            requestBean.businessParams.setParkTicketFid(parkTicketFid);
            requestBean.businessParams.setCount(count);

            if (!isRequest) {
                isRequest = true;
                fragment.mPresenter.postUrlEncoded(requestBean, url + "/api/v1/cxsb/parkTicket/buy", PayParamsBean.class, new BaseContract.SView<PayParamsBean>() {
                    @Override
                    public void onSuccess(PayParamsBean data) {
                        isRequest = false;//设置请求标志为false，可重新请求。
                        selectPayType(fragment, name, money, communityCode, data);
                    }
                }, new BaseContract.SubError() {
                    @Override
                    public void onError(ErrorInfo error) {
                        isRequest = false;
                    }
                });

            }
        });
    }

    /**
     * 跳转支付界面
     */
    public void selectPayType(BaseFragment fragment, String name, String money, String communityCode, PayParamsBean data) {

        // Fields are assigned on the object returned by getInstance, and that same object is then
        // handed to PaySelectFragment.newInstance.
        Params params = Params.getInstance();
        params.content = name;
        params.money = money;
        params.communityCode = communityCode;
        params.bizType = data.getBizType();
        params.bizSubType = data.getBizSubType();
        params.paymentType = data.getPaymentType();
        // A null or empty pay channel falls back to "2": "" gives sponsor 2, while "3" gives 3. A
        // non-numeric channel makes parseInt throw NumberFormatException. The raw channel,
        // possibly empty, is still copied on the next line.
        params.sponsor = Integer.parseInt(TextUtils.isEmpty(data.getPayChannel()) ? "2" : data.getPayChannel());
        params.payChannel = data.getPayChannel();
        params.orderNo = data.getOrderNo();
        params.storeKey = data.getStoreKey();
        params.fromSys = data.getFromSys();

        // Opens the payment selection screen; no result from it is handled here.
        fragment.start(PaySelectFragment.newInstance(params));

    }
}

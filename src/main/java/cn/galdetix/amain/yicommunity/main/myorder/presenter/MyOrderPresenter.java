/*
 * Drives the order screens by pairing each MyOrderContract request with a subscription. Each
 * method asks mModel for an Observable, moves delivery to the Android main thread so the view can
 * be touched, and hands the subscription to mRxManager. A reply whose getOther().getCode() equals
 * 200 goes to the view; any other code shows its message through showWarningTips, and a thrown
 * error goes to error. Four of the five replies reach the view through start, while the operation
 * reply uses responseOrderOperate.
 */
package cn.galdetix.amain.yicommunity.main.myorder.presenter;

import android.support.annotation.NonNull;

import cn.galdetix.abase.mvp.presenter.base.BasePresenter;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryStatisticBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderDetailBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderListBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopListBean;
import cn.galdetix.amain.yicommunity.main.myorder.contract.MyOrderContract;
import cn.galdetix.amain.yicommunity.main.myorder.model.MyOrderModel;

import rx.android.schedulers.AndroidSchedulers;

public class MyOrderPresenter extends BasePresenter<MyOrderContract.View, MyOrderContract.Model> implements MyOrderContract.Presenter {
    private final String TAG = MyOrderPresenter.class.getSimpleName();

    @NonNull
    @Override
    protected MyOrderContract.Model createModel() {
        // Returns a new MyOrderModel on each call; the request methods reach the model through
        // mModel.
        return new MyOrderModel();
    }

    public MyOrderPresenter(MyOrderContract.View mView) {
        super(mView);
    }

    @Override
    public void requestShopList(Params params) {
        // subscribeOn in the model puts the network work on the I/O pool, while observeOn here
        // brings the callbacks back to the main thread, where the view can be updated.
        mRxManager.add(
                mModel.requestShopList(params)
                        .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                        .subscribe(
                                bean -> {
                                    // Only code 200 counts as success; for example a reply with
                                    // code 500 skips the view and shows its message as a warning
                                    // instead.
                                    if (bean.getOther().getCode() == 200) {
                                        getView().start(bean);
                                    } else {
                                        showWarningTips(bean.getOther().getMessage());
                                    }
                                }, this::error));
    }

    @Override
    public void requestOrderList(Params params) {
        mRxManager.add(
                mModel.requestOrderList(params)
                        .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                        .subscribe(
                                bean -> {
                                    if (bean.getOther().getCode() == 200) {
                                        getView().start(bean);
                                    } else {
                                        showWarningTips(bean.getOther().getMessage());
                                    }
                                }, this::error));
    }

    @Override
    public void requestOrderDetail(Params params) {
        mRxManager.add(
                mModel.requestOrderDetail(params)
                        .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                        .subscribe(
                                bean -> {
                                    if (bean.getOther().getCode() == 200) {
                                        getView().start(bean);
                                    } else {
                                        showWarningTips(bean.getOther().getMessage());
                                    }
                                }, this::error));
    }

    @Override
    public void requestOrderOperate(Params params) {
        mRxManager.add(
                mModel.requestOrderOperate(params)
                        .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                        .subscribe(
                                bean -> {
                                    if (bean.getOther().getCode() == 200) {
                                        // Passes back the same Params object the call was made
                                        // with, captured by the lambda, so if the caller changes
                                        // it before the reply arrives the view sees the changed
                                        // values.
                                        getView().responseOrderOperate(bean, params);
                                    } else {
                                        showWarningTips(bean.getOther().getMessage());
                                    }
                                }, this::error));
    }

    @Override
    public void requestCategoryStatistic(Params params) {
        mRxManager.add(
                mModel.requestCategoryStatistic(params)
                        .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                        .subscribe(
                                bean -> {
                                    // Same success rule as the other requests: any code but 200,
                                    // even on a reply that carries data, ends in a warning rather
                                    // than reaching the view.
                                    if (bean.getOther().getCode() == 200) {
                                        getView().start(bean);
                                    } else {
                                        showWarningTips(bean.getOther().getMessage());
                                    }
                                }, this::error));
    }
}

/*
 * Defines three roles for the order screens: the Model turns Params into Observable replies, the
 * Presenter exposes matching void methods that subscribe to them, and the View receives the
 * outcome.
 */
package cn.galdetix.amain.yicommunity.main.myorder.contract;

import cn.galdetix.abase.mvp.contract.base.BaseContract;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryStatisticBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderDetailBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderListBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopListBean;

import rx.Observable;

public interface MyOrderContract {

    interface View extends BaseContract.View {
        /**
         * The only result callback declared here; the presenter sends the other four replies
         * through the base view, but for this one it also passes back the Params used, so the view
         * can tell which order was acted on.
         */
        void responseOrderOperate(OrderOperateBean bean, Params params);
    }

    interface Model extends BaseContract.Model {
        Observable<ShopListBean> requestShopList(Params params);

        Observable<OrderListBean> requestOrderList(Params params);

        Observable<OrderDetailBean> requestOrderDetail(Params params);

        Observable<OrderOperateBean> requestOrderOperate(Params params);

        Observable<CategoryStatisticBean> requestCategoryStatistic(Params params);
    }

    interface Presenter extends BaseContract.Presenter {
        void requestShopList(Params params);

        void requestOrderList(Params params);

        void requestOrderDetail(Params params);

        void requestOrderOperate(Params params);

        void requestCategoryStatistic(Params params);
    }

}

/*
 * Builds the network calls for the order screens. Each method gets the ApiService interface from
 * HttpHelper, passes an ApiService endpoint constant first and the static Params.token second,
 * then adds fields from the given Params. It returns the Observable with
 * subscribeOn(Schedulers.io()) so the request work runs on the I/O pool. Params.token and
 * Params.shopId are static, so they come from shared state, not from the params argument.
 */
package cn.galdetix.amain.yicommunity.main.myorder.model;

import cn.galdetix.abase.mvp.model.base.BaseModel;
import cn.galdetix.abase.network.http.HttpHelper;
import cn.galdetix.amain.yicommunity.common.ApiService;
import cn.galdetix.amain.yicommunity.common.Params;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryStatisticBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderDetailBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderListBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopListBean;
import cn.galdetix.amain.yicommunity.main.myorder.contract.MyOrderContract;

import rx.Observable;
import rx.schedulers.Schedulers;

public class MyOrderModel extends BaseModel implements MyOrderContract.Model {

    private final String TAG = MyOrderModel.class.getSimpleName();

    @Override
    public Observable<ShopListBean> requestShopList(Params params) {
        return HttpHelper.getService(ApiService.class)
                .requestShopList(
                        ApiService.requestShopList,
                        Params.token,
                        params.shoptype)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<OrderListBean> requestOrderList(Params params) {
        // Arguments are matched by position, so their order must follow the ApiService method;
        // page and pageSize pick the slice of the list, and the shop comes from the static shopId
        // rather than the argument.
        return HttpHelper.getService(ApiService.class)
                .requestOrderList(
                        ApiService.requestOrderList,
                        Params.token,
                        params.category,
                        params.shoptype,
                        Params.shopId,
                        params.page,
                        params.pageSize)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<OrderDetailBean> requestOrderDetail(Params params) {
        return HttpHelper.getService(ApiService.class)
                .requestOrderDetail(
                        ApiService.requestOrderDetail,
                        Params.token,
                        params.fid)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<OrderOperateBean> requestOrderOperate(Params params) {
        // Beyond the order id, sends category and arrivedBarcode; all three are read from the
        // argument, so a null params throws before the request method is called.
        return HttpHelper.getService(ApiService.class)
                .requestOrderOperate(
                        ApiService.requestOrderOperate,
                        Params.token,
                        params.fid,
                        params.category,
                        params.arrivedBarcode)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<CategoryStatisticBean> requestCategoryStatistic(Params params) {
        // Same filters as the order list, without paging.
        return HttpHelper.getService(ApiService.class)
                .requestCategoryStatistic(
                        ApiService.requestCategoryStatistic,
                        Params.token,
                        params.category,
                        params.shoptype,
                        Params.shopId)
                .subscribeOn(Schedulers.io());
    }
}

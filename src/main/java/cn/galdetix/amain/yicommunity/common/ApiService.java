/*
 * Declares the Retrofit endpoints of the account service as pairs of a URL constant and a method.
 * Every method takes the full address through @Url, so callers pass the matching constant, such as
 * requestLogout for requestLogout, and Retrofit's base URL is overridden. All calls are POSTs that
 * return an RxJava 1 Observable, and the request is sent only once that Observable is subscribed.
 * Most parameters, the token included, go into the query string; only the feedback and password
 * calls also send form fields.
 */
package cn.galdetix.amain.yicommunity.common;

import cn.galdetix.abase.common.BaseBean;
import cn.galdetix.abase.network.http.BaseOldResponse;
import cn.galdetix.amain.yicommunity.entity.bean.CheckTokenBean;
import cn.galdetix.amain.yicommunity.main.message.bean.MessageListBean;
import cn.galdetix.amain.yicommunity.main.mine.bean.UserInfoBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.CategoryStatisticBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderDetailBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderListBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.OrderOperateBean;
import cn.galdetix.amain.yicommunity.main.myorder.bean.ShopListBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    /**
     * Every URL constant below is built from this prefix, so changing Constants.BASE_URL_ACCOUNT
     * moves all endpoints at once.
     */
    String BASE_USER = Constants.BASE_URL_ACCOUNT;

    /********************************用户账户接口********************************/


    /**
     * 检查用户Token状态
     */
    String requestCheckToken = BASE_USER + "/api/v1/cxsb/validation/token";
    /**
     * Unlike the other calls, this one sends no token parameter; the caller packs everything into
     * the single params query value.
     */
    @POST
    Observable<CheckTokenBean> requestCheckToken(@Url String url, @Query("params") String params);

    /**
     * 登出
     */
    String requestLogout = BASE_USER + "/shop/v1/logout.do";
    @POST
    Observable<BaseBean> requestLogout(@Url String url, @Query("token") String token);

    /**
     * 意见反馈
     */
    String requestSubmitFeedback = BASE_USER + "/shop/v1/feedback/add.do";
    @FormUrlEncoded
    @POST
    Observable<BaseBean> requestSubmitFeedback(@Url String url, @Field("token") String token, @Field("content") String content);

    /**
     * 修改密码
     */
    String requestUpdatePassword = BASE_USER + "/shop/v1/updatePWD.do";
    /**
     * The three values map to pwd0 (old), pwd1 (new) and pwd2 (confirmation), all as form fields of the body.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseBean> requestUpdatePassword(@Url String url, @Query("token") String token, @Field("pwd0") String oldPassword, @Field("pwd1") String newPassword, @Field("pwd2") String confirmPassword);

    /**
     * 用户信息
     */
    String requestInfo = BASE_USER + "/shop/v1/myInfo.do";
    /**
     * The response arrives wrapped in BaseOldResponse with the member info as its payload, while
     * the other calls map straight to a bean.
     */
    @POST
    Observable<BaseOldResponse<UserInfoBean.MemberInfoBean>> requestInfo(@Url String url, @Query("token") String token);

    /**
     * 消息列表
     */
    String requestMessageList = BASE_USER + "/shop/v1/news/list.do";
    /**
     * page and pageSize are ints, so they are always sent, e.g. page=1&pageSize=20; String
     * parameters that are null are left out of the query by Retrofit.
     */
    @POST
    Observable<MessageListBean> requestMessageList(@Url String url, @Query("token") String token, @Query("shopFid") String shopFid, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 阅读消息
     */
    String requestMessageRead = BASE_USER + "/shop/v1/news/read.do";
    @POST
    Observable<BaseBean> requestMessageRead(@Url String url, @Query("token") String token, @Query("fid") String fid, @Query("read") int read);

    /**
     * 删除消息
     */
    String requestDeleteMessages = BASE_USER + "/client/delete-member-messages";
    /**
     * isCleanAll is sent as true or false, and messageFids is one string, so multiple ids have to
     * be joined into it by the caller; this path sits under /client rather than /shop/v1.
     */
    @POST
    Observable<BaseBean> requestDeleteMessages(@Url String url, @Query("token") String token, @Query("isCleanAll") boolean isCleanAll, @Query("messageFids") String messageFids);

    /**
     * 门店列表
     */
    String requestShopList = BASE_USER + "/shop/v1/shopManage/shopList.do";
    @POST
    Observable<ShopListBean> requestShopList(@Url String url, @Query("token") String token, @Query("shoptype") String shoptype);

    /**
     * 根据类型获取订单列表
     */
    String requestOrderList = BASE_USER + "/shop/v1/order/list.do";
    @POST
    Observable<OrderListBean> requestOrderList(@Url String url, @Query("token") String token, @Query("category") String category, @Query("shoptype") String shoptype, @Query("shopId") String shopId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * 获取订单详情
     */
    String requestOrderDetail = BASE_USER + "/shop/v1/order/det.do";
    @POST
    Observable<OrderDetailBean> requestOrderDetail(@Url String url, @Query("token") String token, @Query("fid") String fid);

    /**
     * 订单操作
     */
    String requestOrderOperate = BASE_USER + "/shop/v1/order/operate.do";
    /**
     * arrivedBarcode is declared for every operation; a null value is dropped from the query, so
     * operations without a barcode can pass null.
     */
    @POST
    Observable<OrderOperateBean> requestOrderOperate(@Url String url, @Query("token") String token, @Query("fid") String fid, @Query("category") String category, @Query("arrivedBarcode") String arrivedBarcode);

    /**
     * 订单分类统计
     */
    String requestCategoryStatistic = BASE_USER + "/shop/v1/order/categoryStatistic.do";
    @POST
    Observable<CategoryStatisticBean> requestCategoryStatistic(@Url String url, @Query("token") String token, @Query("category") String category, @Query("shoptype") String shoptype, @Query("shopId") String shopId);
}

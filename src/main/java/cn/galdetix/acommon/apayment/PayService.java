/*
 * Declares a Retrofit GET service for starting three kinds of payment: a property bill, a parking
 * card and a temporary-parking fee. Each returns an RxJava Observable of PaySponsorBean. Each
 * method takes its full address through @Url, so the caller passes a complete address such as one
 * of the constants here. Most constants are built on the shared BASE_PROPERTY prefix.
 */
package cn.galdetix.acommon.apayment;

import cn.galdetix.abase.common.BaseConstants;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface PayService {
    String BASE_PROPERTY =BaseConstants.BASE_PROPERTY;
    String requestPayTypeList = "https://m.server.example/push/payCenter/apiV2/payment/listByCommunity";//缴费方式查询
    String requestPayResultCheck = "https://m.server.example/push/payCenter/apiV2/queryOrderStatus";//支付结果查询
    String requestPropertyPaySponsor = BASE_PROPERTY+"/api/v2/property/bill/pay/info";//物业账单缴费发起支付交易-基本信息查询
    String requestParkCardPaySponsor = BASE_PROPERTY+"/api/v2/park/card/pay/info";//停车卡缴费发起支付交易-基本信息查询
    String requestParkTempPaySponsor = BASE_PROPERTY+"/api/v2/park/temp/pay/info";//临时车缴费发起支付交易-基本信息查询
    String requestOrder = BASE_PROPERTY+"/property/bill/client/pay-bill";//支付接口

    @GET
    Observable<PaySponsorBean> requestPropertyPaySponsor(@Url final String url, @Query("token") String token, @Query("billFids") String billFids, @Query("payMethod") int payMethod);

    @GET
    Observable<PaySponsorBean> requestParkCardPaySponsor(@Url final String url, @Query("token") String token, @Query("parkCardFid") String parkCardFid, @Query("carNo") String carNo, @Query("payMethod") int payMethod, @Query("monthName") String monthName, @Query("monthCount") int monthCount);

    @GET
    Observable<PaySponsorBean> requestParkTempPaySponsor(@Url final String url, @Query("token") String token, @Query("parkPlaceFid") String parkPlaceFid, @Query("carNo") String carNo, @Query("payMethod") int payMethod);
}

/*
 * Collects public string constants for the payment screens: bizType codes, promotion type names,
 * payment method labels and one source label.
 */
package cn.galdetix.acommon.apayment;

import cn.galdetix.abase.common.BaseConstants;

public class PayConstants extends BaseConstants {

    /**
     * Four of these codes match the case labels in PaySelectFragment.initData;
     * merchant_park_coupon_bill and merchant_account_recharge fall to its default branch.
     */
    public static final String PAY_BUSINESS_CODE_PROPERTY_BILL = "property_bill_pay";//物业费用充值/缴纳【物业账户缴纳账单。】
    public static final String PAY_BUSINESS_CODE_MONTH_CARD = "park_month_card_recharge";//车位月租卡充值【直接为车位月租卡充值。】
    public static final String PAY_BUSINESS_CODE_TEMPORARY = "park_temporary_pay";//临时停车缴费
    public static final String PAY_BUSINESS_CODE_MERCHANT_PARK_COUPON_BILL = "merchant_park_coupon_bill";  //商户停车优惠券领取
    public static final String PAY_BUSINESS_CODE_MALL_ORDER_PAY = "ysq_mall_order_pay";  //商城订单收银台
    public static final String PAY_BUSINESS_CODE_MERCHANT_ACCOUNT = "merchant_account_recharge";//商户账户充值


    /**
     * Of these type names, setDescription computes a price only for FIXED_DISCOUNT.
     */
    public static final String RAND_AMT_CUT = "RAND_AMT_CUT";// 随机减免
    public static final String FIXED_AMT_CUT = "FIXED_AMT_CUT";// 固定减免
    public static final String FIXED_DISCOUNT = "FIXED_DISCOUNT";//固定折扣
    public static final String FIXED_AMT_REPLACE = "FIXED_AMT_REPLACE";//固定替换
    public static final String OVERFLOW_AMT_CUT = "OVERFLOW_AMT_CUT";// 超额减免


    public static final String WXPAY = "微信支付";
    public static final String ALIPAY = "支付宝支付";
    public static final String UNIONPAY = "农行掌银支付";


    public static final String PAY_FROM_SYS = "YsqMallBe";

}

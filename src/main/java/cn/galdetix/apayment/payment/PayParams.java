/*
 * Holds one order's pay parameters as public text fields. Gson maps JSON keys to them by exact
 * field name, so a key such as "prepayId" must match in case. toString writes them back as JSON
 * and leaves null fields out.
 */
package cn.galdetix.apayment.payment;

import com.google.gson.Gson;

/**
 * Pay parameters of one order, parsed from the order reply (its "data") or from the JSON an H5
 * page hands over. The WeChat fields feed the WeChat SDK, orderInfo the Alipay SDK.
 */
public class PayParams {
    public String outTradeNo;
    public String totalFee;
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String orderInfo;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

/*
 * Holds the pay center's order reply through getters only: a code and message next to a data block
 * with the two payment values.
 */
package cn.galdetix.acommon.apayment;

/**
 * 支付中心下单结果：payUrl 用于网页/扫码支付，outTradeNo2 用于拉起农行掌银。
 */
public class PayCenterBean {
    private int code;
    private String message;
    /**
     * Null when the reply carries no data, so check code and data before reading payUrl.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String payUrl;
        private String outTradeNo2;

        public String getPayUrl() {
            return payUrl;
        }

        public String getOutTradeNo2() {
            return outTradeNo2;
        }
    }
}

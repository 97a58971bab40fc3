/*
 * Holds what the server returns before a payment starts: a status code, a message, and the order
 * fields that a payment request needs. The nested data carries the same fields as
 * PayCenterParamsBean.DataBean, plus fromSys, so they can be copied across one by one. The setters
 * on code and data let code build or amend a result locally.
 */
package cn.galdetix.acommon.apayment;

/**
 * What starting a payment needs. code 200 means the data can be used; msg carries the reason otherwise.
 */
public class PaySponsorBean {
    /**
     * A missing code reads as 0, which is not the usable value 200.
     */
    private int code;
    private String msg;
    /**
     * Null when the reply carries none, so check code before reading it.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field is text and may be null; nothing here checks the values.
     */
    public static class DataBean {
        private String payChannel;
        private String fromSys;
        private String bizType;
        private String bizSubType;
        private String paymentType;
        private String orderNo;
        private String authCode;
        private String storeKey;

        public String getPayChannel() {
            return payChannel;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public String getFromSys() {
            return fromSys;
        }

        public void setFromSys(String fromSys) {
            this.fromSys = fromSys;
        }

        public String getBizType() {
            return bizType;
        }

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }

        public String getBizSubType() {
            return bizSubType;
        }

        public void setBizSubType(String bizSubType) {
            this.bizSubType = bizSubType;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getAuthCode() {
            return authCode;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public String getStoreKey() {
            return storeKey;
        }

        public void setStoreKey(String storeKey) {
            this.storeKey = storeKey;
        }
    }
}

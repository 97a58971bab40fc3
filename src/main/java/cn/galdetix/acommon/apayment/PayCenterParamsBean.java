/*
 * Builds the pay center's order request: the caller sets fromSys and fills the nested data through
 * its setters, then the whole object is serialized.
 */
package cn.galdetix.acommon.apayment;

/**
 * The pay center's order parameters, sent whole as JSON in the query parameter "params".
 * data is never null.
 */
public class PayCenterParamsBean {
    private String fromSys;
    /**
     * Created with the bean, so getData().setOrderNo(...) works on a new instance without a null
     * check.
     */
    private DataBean data = new DataBean();

    public String getFromSys() {
        return fromSys;
    }

    public void setFromSys(String fromSys) {
        this.fromSys = fromSys;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Setters only, and unset fields stay null; it has the same fields as PaySponsorBean.DataBean
     * except fromSys, which sits on the outer bean here.
     */
    public static class DataBean {
        private String bizType;
        private String bizSubType;
        private String paymentType;
        private String payChannel;
        private String orderNo;
        private String authCode;
        private String storeKey;

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }

        public void setBizSubType(String bizSubType) {
            this.bizSubType = bizSubType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public void setPayChannel(String payChannel) {
            this.payChannel = payChannel;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setStoreKey(String storeKey) {
            this.storeKey = storeKey;
        }
    }
}

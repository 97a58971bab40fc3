/*
 * Reads the payment status of an order from the data block of the reply.
 */
package cn.galdetix.acommon.apayment;

import cn.galdetix.abase.common.BaseDataBean;

/**
 * 订单支付状态，status 1 表示已支付。
 */
public class PayResultBean extends BaseDataBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A missing status reads as 0, which is not the paid value 1.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}

/*
 * Reply fields, all strings filled only by deserialization. There are no setters, so each value
 * stays as received: orderNo and storeKey identify the order, and the other fields describe how it
 * is to be paid.
 */
package cn.galdetix.amain.yicommunity.cxsh;

import cn.galdetix.abase.common.BaseDataBean;

/**
 * The pay params the merchant recharge and parking-ticket calls answer with: the order the server
 * created and how the pay center is to take it.
 */
public class PayParamsBean extends BaseDataBean {
    private String bizType;
    private String bizSubType;
    private String paymentType;
    private String payChannel;
    private String orderNo;
    private String storeKey;
    private String fromSys;

    public String getBizType() {
        return bizType;
    }

    public String getBizSubType() {
        return bizSubType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStoreKey() {
        return storeKey;
    }

    public String getFromSys() {
        return fromSys;
    }
}

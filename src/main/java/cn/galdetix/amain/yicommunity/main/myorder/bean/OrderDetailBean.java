/*
 * Holds one OrderBean as data; setData lets callers replace that order after the reply is read.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

import cn.galdetix.abase.common.BaseBean;

/**
 * Reply of the order detail request.
 */
public class OrderDetailBean extends BaseBean {
    private OrderBean data;

    public OrderBean getData() {
        return data;
    }

    public void setData(OrderBean data) {
        this.data = data;
    }
}

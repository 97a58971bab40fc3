/*
 * Wraps a reply whose data is a list of shops; every other reply field comes from BaseBean.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

import cn.galdetix.abase.common.BaseBean;

import java.util.List;

/**
 * The merchant's shops.
 */
public class ShopListBean extends BaseBean {
    private List<ShopInfoBean> data;

    public List<ShopInfoBean> getData() {
        return data;
    }
}

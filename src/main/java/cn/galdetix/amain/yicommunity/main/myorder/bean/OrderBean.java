/*
 * Holds one order as a plain mutable record: ids, the shop, money amounts and time as strings, and
 * nested beans for status, category, shipping, delivery and the receiving address. It also holds
 * lists of available actions and ordered products. Each field is only set and read through its
 * accessor pair, with no checks or derived values, so whatever is stored, null included, is handed
 * back unchanged.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

import cn.galdetix.abase.common.BaseBean;

import java.util.List;

public class OrderBean extends BaseBean {

    private String fid;
    private String orderNO;
    private ShopInfoBean shopInfo;
    /**
     * Money amounts are kept as strings, so any sum or comparison, such as productsMoney against
     * orderMoney, needs parsing first and must cope with a null or non-numeric value.
     */
    private String productsMoney;
    private String orderMoney;
    private String orderTime;
    private String orderMessage;
    /**
     * Typed as ShopStatusBean, the same type as statusInfo, so category and status share one shape
     * and swapping the two compiles without complaint.
     */
    private ShopStatusBean categoryInfo;
    private List<OrderActionsBean> actions;
    private ShopStatusBean statusInfo;
    private ShipInfoBean shipInfo;
    private DeliveryInfoBean deliveryInfo;
    private RecAddrInfoBean recAddrInfo;
    private List<ProductsBean> products;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public ShopInfoBean getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(ShopInfoBean shopInfo) {
        this.shopInfo = shopInfo;
    }

    public String getProductsMoney() {
        return productsMoney;
    }

    public void setProductsMoney(String productsMoney) {
        this.productsMoney = productsMoney;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderMessage() {
        return orderMessage;
    }

    public void setOrderMessage(String orderMessage) {
        this.orderMessage = orderMessage;
    }

    public ShopStatusBean getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(ShopStatusBean categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this bean.
     */
    public List<OrderActionsBean> getActions() {
        return actions;
    }

    public void setActions(List<OrderActionsBean> actions) {
        this.actions = actions;
    }

    public ShopStatusBean getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(ShopStatusBean statusInfo) {
        this.statusInfo = statusInfo;
    }

    public ShipInfoBean getShipInfo() {
        return shipInfo;
    }

    public void setShipInfo(ShipInfoBean shipInfo) {
        this.shipInfo = shipInfo;
    }

    public DeliveryInfoBean getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfoBean deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public RecAddrInfoBean getRecAddrInfo() {
        return recAddrInfo;
    }

    public void setRecAddrInfo(RecAddrInfoBean recAddrInfo) {
        this.recAddrInfo = recAddrInfo;
    }

    public List<ProductsBean> getProducts() {
        return products;
    }

    public void setProducts(List<ProductsBean> products) {
        this.products = products;
    }

}

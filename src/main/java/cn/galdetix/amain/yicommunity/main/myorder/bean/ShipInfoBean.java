/*
 * Holds an order's freight, kept as text rather than a number.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * Shipping of an order.
 */
public class ShipInfoBean {
    private String freight;

    public String getFreight() {
        return freight;
    }
}

/*
 * Pairs a code with the name shown for it; both are text, with getters only.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * A code with its display name, used for an order's category and status.
 */
public class ShopStatusBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

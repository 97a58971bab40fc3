/*
 * Read-only description of one order operation. All three fields are strings filled only by
 * deserialization, and there are no setters.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * An operation offered on an order: its type (e.g. PICK_ORDER), the category sent with it and the
 * button text.
 */
public class OrderActionsBean {
    private String type;
    private String category;
    private String action;

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}

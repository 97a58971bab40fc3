/*
 * Delivery part of an order, with an optional courier whose name and mobile are plain strings.
 * Callers must null-check getDeliverPersonInfo before reading the courier.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * Delivery of an order; deliverPersonInfo stays null until a courier takes it.
 */
public class DeliveryInfoBean {
    private DeliverPersonInfoBean deliverPersonInfo;

    public DeliverPersonInfoBean getDeliverPersonInfo() {
        return deliverPersonInfo;
    }

    public static class DeliverPersonInfoBean {
        private String name;
        private String mobile;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }
    }
}

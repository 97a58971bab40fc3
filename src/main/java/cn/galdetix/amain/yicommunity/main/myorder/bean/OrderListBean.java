/*
 * Holds one page of the order list read from a reply: other carries the reply's code, message and
 * page number, and data carries that page's orders and the category total. Neither class has
 * setters, so their fields can be filled only by reflection.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

import java.util.List;

/**
 * One page of orders. other.currpage tells which page it is (1 replaces the list).
 */
public class OrderListBean {
    private OtherBean other;
    private DataBean data;

    public OtherBean getOther() {
        return other;
    }

    public DataBean getData() {
        return data;
    }

    public static class OtherBean {
        private int code;
        private String message;
        private int currpage;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getCurrpage() {
            return currpage;
        }
    }

    public static class DataBean {
        private List<OrderBean> orders;
        /**
         * All orders of the category, not only this page's.
         */
        private int counts;

        public List<OrderBean> getOrders() {
            return orders;
        }

        public int getCounts() {
            return counts;
        }
    }
}

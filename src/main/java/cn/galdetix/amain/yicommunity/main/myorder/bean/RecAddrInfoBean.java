/*
 * Holds the receiver's name, mobile number and address as plain text, with getters only.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * The receiver of an order.
 */
public class RecAddrInfoBean {
    private String name;
    private String mobile;
    private String address;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}

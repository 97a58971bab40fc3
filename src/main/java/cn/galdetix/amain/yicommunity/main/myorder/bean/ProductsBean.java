/*
 * Carries one product line of an order: image, name, count and price, with the price kept as text
 * rather than a number.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * A product line of an order.
 */
public class ProductsBean {
    private String img;
    private String name;
    private int number;
    private String price;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }
}

/*
 * Holds one shop's id and name; unlike the other order beans it has setters, so code can build or
 * change one.
 */
package cn.galdetix.amain.yicommunity.main.myorder.bean;

/**
 * A shop: its id (fid) and name.
 */
public class ShopInfoBean {
    private String fid;
    private String name;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

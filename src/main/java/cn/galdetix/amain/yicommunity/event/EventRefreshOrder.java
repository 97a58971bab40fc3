/*
 * Event value carrying a fid string, a fragment position and a manage flag, all public and set
 * once by the constructor.
 */
package cn.galdetix.amain.yicommunity.event;

public class EventRefreshOrder {
    public String fid;
    public int fragmentPos;
    public boolean isManage;

    public EventRefreshOrder(String fid, int fragmentPos, boolean isManage) {
        this.fid = fid;
        this.fragmentPos = fragmentPos;
        this.isManage = isManage;
    }
}

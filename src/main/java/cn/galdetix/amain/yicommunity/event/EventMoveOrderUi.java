/*
 * Event value holding a manage flag and a fragment position, set at construction and left publicly
 * writable.
 */
package cn.galdetix.amain.yicommunity.event;

public class EventMoveOrderUi {
    public boolean isManage;
    public int fragmentPos;

    public EventMoveOrderUi(boolean isManage, int fragmentPos) {
        this.isManage = isManage;
        this.fragmentPos = fragmentPos;
    }

}

/*
 * Event value pairing a tab number with a fragment position, both public fields.
 */
package cn.galdetix.amain.yicommunity.event;

public class EventRefreshHomeTab {
    public int tabNum;
    public int fragmentPos;

    public EventRefreshHomeTab(int tabNum, int fragmentPos) {
        this.tabNum = tabNum;
        this.fragmentPos = fragmentPos;
    }
}

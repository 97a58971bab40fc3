/*
 * Event value holding a tab number, a fragment position and an add flag. The two-argument
 * constructor leaves isAdd at its false default, and the three-argument one sets it.
 */
package cn.galdetix.amain.yicommunity.event;

public class EventRefreshOrderTab {
    public int tabNum;
    public int fragmentPos;
    public boolean isAdd=false;

    public EventRefreshOrderTab(int tabNum, int fragmentPos) {
        this.tabNum = tabNum;
        this.fragmentPos = fragmentPos;
    }

    public EventRefreshOrderTab(int tabNum, int fragmentPos, boolean isAdd) {
        this.tabNum = tabNum;
        this.fragmentPos = fragmentPos;

        this.isAdd = isAdd;
    }
}

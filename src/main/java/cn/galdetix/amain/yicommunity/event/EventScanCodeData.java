/*
 * Event value carrying a scanned code with its subtype; the constructor takes the subtype before
 * the code.
 */
package cn.galdetix.amain.yicommunity.event;

public class EventScanCodeData {

    public String code;
    public String subType;

    public EventScanCodeData(String subType, String code) {
        this.subType = subType;
        this.code = code;
    }
}

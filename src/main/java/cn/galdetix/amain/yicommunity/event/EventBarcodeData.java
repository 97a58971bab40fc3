/*
 * Event object carrying one scanned barcode string in a public field.
 */
package cn.galdetix.amain.yicommunity.event;

public class EventBarcodeData {

    public String code;

    public EventBarcodeData(String code) {
        this.code = code;
    }
}

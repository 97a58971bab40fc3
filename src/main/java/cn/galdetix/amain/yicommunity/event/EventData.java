/*
 * Event object that carries a single int code and nothing else.
 */
package cn.galdetix.amain.yicommunity.event;

/**
 * Event carrying a code, e.g. 11 after a login so the order tabs reload.
 */
public class EventData {
    public int code;

    public EventData(int code) {
        this.code = code;
    }
}

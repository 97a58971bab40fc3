/*
 * Event object carrying the new community. The field is untyped, so receivers cast it themselves.
 */
package cn.galdetix.amain.yicommunity.event;

/**
 * Event telling that the current community changed (null after a login).
 */
public class EventCommunity {
    public Object community;

    public EventCommunity(Object community) {
        this.community = community;
    }
}

/*
 * Empty marker class; its type alone serves as the event.
 */
package cn.galdetix.acommon.apayment;

public class EventCxshPaySucceed {
}

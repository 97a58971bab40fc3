/*
 * Empty marker event posted on EventBus by PayCenterPresenter after a payment succeeds.
 */
package cn.galdetix.acommon.apayment;

public class EventPaySucceed {
}

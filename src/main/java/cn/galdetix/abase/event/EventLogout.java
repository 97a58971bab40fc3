package cn.galdetix.abase.event;

/**
 * Posted on EventBus when the server ends the login (401).
 */
public class EventLogout {
}

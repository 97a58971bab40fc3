package io.dcloud.common.DHInterface;

/** Stand-in for the DCloud runtime's system event listener. */
public interface ISysEventListener {
    boolean onExecute(SysEventType pEventType, Object pArgs);

    /**
     * Only onActivityResult exists here. DCloud's enum has more events, onResume among them.
     */
    enum SysEventType {
        onActivityResult
    }
}

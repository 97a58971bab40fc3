package io.dcloud.common.DHInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DCloud runtime's app object: keeps the registered system event listeners and calls them.
 */
public class IApp {
    private final List<Object[]> listeners = new ArrayList<>();

    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        listeners.add(new Object[]{listener, type});
    }

    public void dispatch(ISysEventListener.SysEventType type, Object args) {
        for (Object[] entry : new ArrayList<>(listeners)) {
            if (entry[1] == type) {
                ((ISysEventListener) entry[0]).onExecute(type, args);
            }
        }
    }
}

// Stands in for the Mux Data core SDK: hands each event to each listener.
package com.mux.stats.sdk.core.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private final List<IEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(IEventListener listener) {
        listeners.add(listener);
    }

    public void dispatch(IEvent event) {
        for (IEventListener listener : listeners) {
            listener.handle(event);
        }
    }
}

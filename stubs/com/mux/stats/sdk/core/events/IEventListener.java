// Stands in for the Mux Data core SDK: what the EventBus hands events to.
package com.mux.stats.sdk.core.events;

public interface IEventListener {
    void handle(IEvent event);
}

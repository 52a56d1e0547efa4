// Stands in for the Mux Data core SDK: an event on the EventBus.
package com.mux.stats.sdk.core.events;

public interface IEvent {
}

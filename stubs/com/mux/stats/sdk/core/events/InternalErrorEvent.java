// Stands in for the Mux Data core SDK: a player error.
package com.mux.stats.sdk.core.events;

public class InternalErrorEvent implements IEvent {
    private final int errorCode;
    private final String errorMessage;

    public InternalErrorEvent(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}

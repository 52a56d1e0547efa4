// Stands in for the Mux Data core SDK: an error of a view.
package com.mux.stats.sdk.muxstats;

public class MuxErrorException extends Exception {
    private final int code;

    public MuxErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}

// Stand-in for the Branovex player SDK, the host that loads this plug-in: a player error.
package com.branovex.android.player.exceptions;

import android.os.Bundle;

public class BranovexPlayerException extends Exception {
    private final int type;
    private final int severity;
    private final Bundle errorData;

    public BranovexPlayerException(int type, int severity, String message, Bundle errorData) {
        super(message);
        this.type = type;
        this.severity = severity;
        this.errorData = errorData;
    }

    public int getType() { return type; }
    public int getSeverity() { return severity; }
    public Bundle getErrorData() { return errorData; }
}

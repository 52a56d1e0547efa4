// Stand-in for the Branovex player SDK, the host that loads this plug-in: a failed download.
package com.branovex.android.player.exceptions;

public class DownloadException extends Exception {
    private final int statusCode;

    public DownloadException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
}

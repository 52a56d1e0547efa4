// Stand-in for the Branovex player SDK, the host that loads this plug-in: the MIME type of each content type code.
package com.branovex.android;

public final class SdkConsts {
    public static String contentTypeToMimeType(int contentType) {
        switch (contentType) {
            case 0:
                return "application/dash+xml";
            case 1:
                return "application/x-mpegURL";
            case 2:
                return "application/vnd.ms-sstr+xml";
            case 3:
                return "video/mp4";
            default:
                return null;
        }
    }
}

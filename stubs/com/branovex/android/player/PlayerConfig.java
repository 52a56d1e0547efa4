// Stand-in for the Branovex player SDK, the host that loads this plug-in: what the player is opened with.
package com.branovex.android.player;

import java.util.Locale;

public class PlayerConfig {
    public int contentType = -1;
    public boolean autoPlay;

    /**
     * @return 0 DASH, 1 HLS, 2 SmoothStreaming, 3 MP4, -1 unknown, from the path's extension
     */
    public static int guessFormat(String path) {
        int query = path.indexOf('?');
        String p = (query < 0 ? path : path.substring(0, query)).toLowerCase(Locale.ROOT);
        if (p.endsWith(".mpd")) return 0;
        if (p.endsWith(".m3u8")) return 1;
        if (p.endsWith(".ism") || p.endsWith(".isml")) return 2;
        if (p.endsWith(".mp4")) return 3;
        return -1;
    }
}

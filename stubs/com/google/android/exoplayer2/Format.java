// Stand-in for ExoPlayer, whose types the Branovex player hands to this plug-in: a track's format.
package com.google.android.exoplayer2;

public class Format {
    public static final int NO_VALUE = -1;
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// Stand-in for ExoPlayer, whose types the Branovex player hands to this plug-in: the media's windows and periods.
package com.google.android.exoplayer2;

public abstract class Timeline {
    public abstract int getWindowCount();

    /** Fills the given window with window windowIndex and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    public static final class Window {
        public long windowStartTimeMs;
    }

    public static final class Period {
        public int windowIndex;
    }
}

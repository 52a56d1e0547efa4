// Stand-in for ExoPlayer, whose types the Branovex player hands to this plug-in: display helpers.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public final class Util {
    /** The display's current mode size in pixels. */
    public static Point getCurrentDisplayModeSize(Context context, Display display) {
        Point size = new Point();
        // Unlike ExoPlayer's own method, this stub does not first run ExoPlayer's special
        // display-size checks for TVs.
        if (Build.VERSION.SDK_INT >= 23) {
            Display.Mode mode = display.getMode();
            size.set(mode.getPhysicalWidth(), mode.getPhysicalHeight());
        } else {
            display.getRealSize(size);
        }
        return size;
    }
}

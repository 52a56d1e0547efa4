// Stands in for the Mux Data core SDK: its log, through the host device.
package com.mux.stats.sdk.core.util;

import com.mux.stats.sdk.muxstats.IDevice;
import com.mux.stats.sdk.muxstats.LogPriority;
import com.mux.stats.sdk.muxstats.MuxStats;

public final class MuxLogger {
    public static void d(String tag, String msg) {
        IDevice device = MuxStats.getHostDevice();
        if (device != null) {
            device.outputLog(LogPriority.DEBUG, tag, msg);
        }
    }
}

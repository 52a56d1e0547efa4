// Stand-in for the Branovex player SDK, the host that loads this plug-in: time unit conversions.
package com.branovex.utils;

public final class TimeUtils {
    public static long us2ms(long us) {
        return us / 1000L;
    }

    public static long us2s(long us) {
        return us / 1000000L;
    }
}

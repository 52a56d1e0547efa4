// Stand-in for the Branovex player SDK, the host that loads this plug-in: what an analytics session is started with.
package com.branovex.analytics;

import android.os.Bundle;

public class AnalyticsMetaData {
    public boolean live;
    public String assetId;
    /** 0 when unknown. */
    public double durationSeconds;
    public final Bundle extra = new Bundle();

    public AnalyticsMetaData(boolean live, String assetId) {
        this.live = live;
        this.assetId = assetId;
    }
}

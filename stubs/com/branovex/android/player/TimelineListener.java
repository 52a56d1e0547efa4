// Stand-in for the Branovex player SDK, the host that loads this plug-in: the player's timeline callbacks.
package com.branovex.android.player;

import com.google.android.exoplayer2.Timeline;

public interface TimelineListener {
    void onTimelineChanged(Timeline timeline, Object manifest);

    void onPeriodChanged(Timeline.Period currentPeriod);
}

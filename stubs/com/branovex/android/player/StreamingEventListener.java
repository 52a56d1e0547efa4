// Stand-in for the Branovex player SDK, the host that loads this plug-in: the player's load callbacks.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.DownloadException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.util.List;
import java.util.Map;

public interface StreamingEventListener {
    void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long startTimeMs, long endTimeMs, int currentAttempt, int maxAttempts, Map<String, List<String>> responseHeaders);

    void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int currentAttempt, int maxAttempts, Map<String, List<String>> responseHeaders);

    void onLoadError(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int attemptCount, int maxAttemptCount, Map<String, List<String>> responseHeaders, DownloadException exception);

    void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int attemptCount, int maxAttemptCount, Map<String, List<String>> responseHeaders);

    void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs);
}

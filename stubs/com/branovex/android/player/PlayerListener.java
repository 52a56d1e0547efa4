// Stand-in for the Branovex player SDK, the host that loads this plug-in: the player's state and error callbacks.
package com.branovex.android.player;

import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.List;

public interface PlayerListener {
    void onFatalErrorOccurred(BranovexPlayerException error);

    void onError(BranovexPlayerException error);

    void onStateChanged(PlayerController.State playbackState);

    void onSeekTo(long newPositionUs);

    void onSeekCompleted();

    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    void onSeekRangeChanged(long startTimeMs, long endTimeMs);

    void onPlaybackPositionChanged(long playbackPositionMs);

    void onDisplayChanged(DisplayInfo displayInfo, boolean canPlay);

    void onDurationChanged(long durationUs);

    void onSpeedChanged(float speed);

    void onPlayerModelChanged();

    void onVideoKeyStatusChanged(List<VideoTrackQuality> newVideoTracks);

    void onFullyBuffered();
}

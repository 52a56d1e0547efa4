// Stands in for the Mux Data core SDK: the player's state, read for each beacon.
package com.mux.stats.sdk.muxstats;

public interface IPlayerListener {
    long getCurrentPosition();
    String getMimeType();
    Integer getSourceWidth();
    Integer getSourceHeight();
    Integer getSourceAdvertisedBitrate();
    Float getSourceAdvertisedFramerate();
    Long getSourceDuration();
    boolean isPaused();
    boolean isBuffering();
    int getPlayerViewWidth();
    int getPlayerViewHeight();
    Long getPlayerProgramTime();
    Long getPlayerManifestNewestTime();
    Long getVideoHoldback();
    Long getVideoPartHoldback();
    Long getVideoPartTargetDuration();
    Long getVideoTargetDuration();
}

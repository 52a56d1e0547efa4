/*
 * Translates player state, ad, network-load and timeline callbacks from a branovex
 * PlayerController into Mux playback events, and answers the queries MuxStats makes for position,
 * size, bitrate, duration and live timing. setPlayerController subscribes this object to the
 * controller's player, streaming and timeline listener lists. MuxStats is built with this object
 * as its IPlayerListener and is then added as a listener of this EventBus, so each dispatch()
 * reaches it. The fields seekingPositionMs, buffering, isFirstBuffering and playSent carry state
 * between state-change callbacks so that seek and rebuffer start/end events pair up.
 * currentLoadStartTime links each load start to its completion, error or cancel report, and the
 * timeline callbacks cache the window used for program time.
 */
package com.branovex.sdk.mux;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.SdkConsts;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.DisplayInfo;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.StreamingEventListener;
import com.branovex.android.player.TimelineListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.branovex.android.utils.DataUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.events.EventBus;
import com.mux.stats.sdk.core.events.InternalErrorEvent;
import com.mux.stats.sdk.core.events.playback.AdBreakEndEvent;
import com.mux.stats.sdk.core.events.playback.AdBreakStartEvent;
import com.mux.stats.sdk.core.events.playback.AdEndedEvent;
import com.mux.stats.sdk.core.events.playback.AdPauseEvent;
import com.mux.stats.sdk.core.events.playback.AdPlayEvent;
import com.mux.stats.sdk.core.events.playback.AdPlayingEvent;
import com.mux.stats.sdk.core.events.playback.EndedEvent;
import com.mux.stats.sdk.core.events.playback.PauseEvent;
import com.mux.stats.sdk.core.events.playback.PlayEvent;
import com.mux.stats.sdk.core.events.playback.PlaybackEvent;
import com.mux.stats.sdk.core.events.playback.PlayingEvent;
import com.mux.stats.sdk.core.events.playback.RebufferEndEvent;
import com.mux.stats.sdk.core.events.playback.RebufferStartEvent;
import com.mux.stats.sdk.core.events.playback.RequestBandwidthEvent;
import com.mux.stats.sdk.core.events.playback.RequestCanceled;
import com.mux.stats.sdk.core.events.playback.RequestCompleted;
import com.mux.stats.sdk.core.events.playback.RequestFailed;
import com.mux.stats.sdk.core.events.playback.SeekedEvent;
import com.mux.stats.sdk.core.events.playback.SeekingEvent;
import com.mux.stats.sdk.core.model.BandwidthMetricData;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.PlayerData;
import com.mux.stats.sdk.core.model.ViewData;
import com.mux.stats.sdk.muxstats.IPlayerListener;
import com.mux.stats.sdk.muxstats.MuxErrorException;
import com.mux.stats.sdk.muxstats.MuxStats;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Bridges branovex player callbacks to Mux. The class is both the IPlayerListener that MuxStats
 * reads player state from and the EventBus that MuxStats is registered on, so every dispatch()
 * here reaches MuxStats.
 */
class MuxPlayerListener extends EventBus implements IPlayerListener, PlayerListener, StreamingEventListener, TimelineListener {
    // Marker separating the error message from the attached error data
    public static final String ERROR_MARKER = "branovex-error-data";

    /**
     * Built in the constructor and registered as this bus's listener; receives every dispatched
     * event and is released in release().
     */
    private final MuxStats muxStats;
    /**
     * Computed once from the context at construction; scales the view sizes reported to Mux.
     */
    private final float screenSizeRatio;
    /**
     * True between a RebufferStartEvent and its RebufferEndEvent; only maybeSendSeekedOrBuffered
     * clears it, and reset() leaves it untouched.
     */
    private boolean buffering;
    private PlayerController controller;
    /**
     * Target of a pending seek in ms, or C.TIME_UNSET when no seek is pending; while set it
     * overrides the reported position and forces isBuffering() to true.
     */
    private long seekingPositionMs;
    /**
     * Wall-clock ms of the latest onLoadStarted, or C.TIME_UNSET; one value is shared by all
     * loads, so overlapping loads report the most recent start.
     */
    private long currentLoadStartTime;
    /**
     * Lets the first non-seek Buffering state pass without a rebuffer event; reset() re-arms it.
     */
    private boolean isFirstBuffering;
    /**
     * Whether a PlayEvent has gone out since the last reset; pause events are only sent once it is
     * true.
     */
    private boolean playSent;
    /**
     * Only autoPlay is read, in the Preparing state; reset() clears it.
     */
    private @Nullable PlayerConfig playerConfig;
    /**
     * One Window object reused by onPeriodChanged and read for program time and manifest time.
     */
    @Nullable
    private Timeline.Window currentWindow;
    /**
     * Latest timeline from onTimelineChanged, used to resolve a period's window index.
     */
    @Nullable
    private Timeline currentTimeline;

    /**
     * Order matters: setPlayerController registers the callbacks and resets state before MuxStats
     * exists, and addListener comes last so later dispatches reach MuxStats.
     */
    MuxPlayerListener(@NonNull PlayerController playerController, @NonNull CustomerData customerData, @Nullable CustomOptions customOptions) {
        screenSizeRatio = getScreenSizeRatio(playerController.getContext());
        reset();
        setPlayerController(playerController);
        if (customOptions == null) {
            this.muxStats = new MuxStats(this, "BranovexPlayer", customerData);
        } else {
            this.muxStats = new MuxStats(this, "BranovexPlayer", customerData, customOptions);
        }
        addListener(muxStats);
    }

    /**
     * Clears per-view state, the cached config and the timeline data; it does not touch buffering
     * or the controller. Runs on construction, on each new non-null controller and on Finished.
     */
    void reset() {
        seekingPositionMs = C.TIME_UNSET;
        currentLoadStartTime = C.TIME_UNSET;
        isFirstBuffering = true;
        playSent = false;
        playerConfig = null;
        currentWindow = null;
        currentTimeline = null;
    }

    @Override
    public long getCurrentPosition() {
        // During a seek Mux sees the destination rather than the stale pre-seek position.
        if (seekingPositionMs != C.TIME_UNSET) {
            return seekingPositionMs;
        }
        // The controller reports microseconds; with no controller the position is 0.
        return controller != null ? TimeUtils.us2ms(controller.getPosition()) : 0;
    }

    @Override
    public String getMimeType() {
        // -1 stands for an unknown content type in both the config and the path guess.
        int mimeType = -1;
        if (controller != null) {
            PlayerConfig cfg = controller.getPlayerConfig();
            if (cfg != null) {
                mimeType = cfg.contentType;
            }
            // Fall back to guessing the content type from the path
            if (mimeType == -1) {
                String path = controller.getPath();
                if (path != null) {
                    mimeType = PlayerConfig.guessFormat(path);
                }
            }
        }

        // When neither the config nor the path yields a type, Mux gets no mime type.
        if (mimeType == -1) {
            return null;
        }

        return SdkConsts.contentTypeToMimeType(mimeType);
    }

    @Override
    public Integer getSourceWidth() {
        // Width here, and height, bitrate and frame rate below, all come from the controller's
        // current video quality and are null when there is no controller or no quality.
        if (controller != null && controller.getVideoQuality() != null) {
            return controller.getVideoQuality().getWidth();
        }
        return null;
    }

    @Override
    public Integer getSourceHeight() {
        if (controller != null && controller.getVideoQuality() != null) {
            return controller.getVideoQuality().getHeight();
        }
        return null;
    }

    @Override
    public Integer getSourceAdvertisedBitrate() {
        if (controller != null && controller.getVideoQuality() != null) {
            return controller.getVideoQuality().getBitrate();
        }
        return null;
    }

    @Override
    public Float getSourceAdvertisedFramerate() {
        if (controller != null && controller.getVideoQuality() != null) {
            return controller.getVideoQuality().getFrameRate();
        }
        return null;
    }

    @Override
    public Long getSourceDuration() {
        // A duration of -1 means unknown and is reported as null; other values are converted from
        // microseconds to ms.
        if (controller != null && controller.getDuration() != -1L) {
            return TimeUtils.us2ms(controller.getDuration());
        }
        return null;
    }

    @Override
    public boolean isPaused() {
        // Only the Pausing state counts as paused, so Finished or Buffering report false.
        return controller != null && controller.getPlayerState() == PlayerController.State.Pausing;
    }

    @Override
    public boolean isBuffering() {
        // A pending seek counts as buffering even before the controller enters Buffering.
        if (seekingPositionMs != C.TIME_UNSET) {
            return true;
        }
        return controller != null && controller.getPlayerState() == PlayerController.State.Buffering;
    }

    @Override
    public int getPlayerViewWidth() {
        if (controller != null && controller.getPlayerView() != null) {
            // The video view's width in view pixels is scaled by screenSizeRatio and truncated; a
            // 540 px view with a ratio of 2.0 reports 1080, and -1 is returned when there is no
            // player view.
            return (int) (controller.getPlayerView().getVideoView().getWidth() * screenSizeRatio);
        }
        return -1;
    }

    @Override
    public int getPlayerViewHeight() {
        if (controller != null && controller.getPlayerView() != null) {
            // Same scaling as the width; a 960 px view with a ratio of 1.5 reports 1440.
            return (int) (controller.getPlayerView().getVideoView().getHeight() * screenSizeRatio);
        }
        return -1;
    }

    @Override
    public Long getPlayerProgramTime() {
        // currentWindow is only filled by onPeriodChanged, so this returns -1 until a period with
        // a valid window index has been seen.
        if (currentWindow != null && controller != null && currentWindow.windowStartTimeMs != C.TIME_UNSET) {
            // Window start in wall-clock ms plus the position in ms. A start of 1,000,000 and a
            // position of 5,000,000 us give 1,005,000. Returns -1 when the start is unset.
            return currentWindow.windowStartTimeMs + TimeUtils.us2ms(controller.getPosition());
        }
        return -1L;
    }

    @Override
    public Long getPlayerManifestNewestTime() {
        // Only for live content; the window start is returned as is, so an unset start comes
        // through as C.TIME_UNSET rather than -1.
        if (currentWindow != null && controller != null && controller.isLive()) {
            return currentWindow.windowStartTimeMs;
        }
        return -1L;
    }

    @Override
    public Long getVideoHoldback() {
        // No HLS holdback or target-duration values are supplied; this and the three getters below
        // all return null.
        return null;
    }

    @Override
    public Long getVideoPartHoldback() {
        return null;
    }

    @Override
    public Long getVideoPartTargetDuration() {
        return null;
    }

    @Override
    public Long getVideoTargetDuration() {
        return null;
    }

    @Override
    public void onFatalErrorOccurred(@NonNull BranovexPlayerException error) {
        // Fatal errors are always reported, whatever their severity.
        dispatchError(error);
    }

    @Override
    public void onError(@NonNull BranovexPlayerException error) {
        // Non-fatal errors reach Mux only when their severity is 2; any other severity is dropped.
        if (error.getSeverity() == 2) {
            dispatchError(error);
        }
    }

    private void dispatchError(@NonNull BranovexPlayerException error) {
        String jsonData = DataUtils.bundleToJSON(error.getErrorData()).toString();
        // Produces "<message> branovex-error-data:<json>", so the error data can be split off at
        // the marker.
        String message = error.getMessage() + " " + ERROR_MARKER + ":" + jsonData;
        // The player error type becomes the Mux error code, and the combined message travels in an
        // InternalErrorEvent through this bus, unlike error(), which calls muxStats.error
        // directly.
        MuxErrorException muxError = new MuxErrorException(error.getType(), message);
        InternalErrorEvent event = new InternalErrorEvent(muxError.getCode(), muxError.getMessage());
        dispatch(event);
    }

    @Override
    public void onStateChanged(@NonNull PlayerController.State playbackState) {
        // States not listed here send nothing.
        switch (playbackState) {
            case Playing:
                // A pending seek is closed before any play events go out; if none is pending, an
                // open rebuffer is closed instead.
                maybeSendSeekedOrBuffered();
                // PlayEvent goes out once per reset cycle, and not at all here when Preparing with
                // autoplay already sent it.
                if (!playSent) {
                    playSent = true;
                    dispatch(new PlayEvent(null));
                }
                if (isPlayingAd()) {
                    dispatch(new AdPlayingEvent(null));
                } else {
                    dispatch(new PlayingEvent(null));
                }
                break;
            case Pausing:
                maybeSendSeekedOrBuffered();
                // A pause before any play event produces nothing, so Mux never sees a pause
                // without a preceding play.
                if (playSent) {
                    if (isPlayingAd()) {
                        dispatch(new AdPauseEvent(null));
                    } else {
                        dispatch(new PauseEvent(null));
                    }
                }
                break;
            case Buffering:
                // Without a pending seek, buffering is a rebuffer; with one, it is reported as
                // seeking.
                if (seekingPositionMs == C.TIME_UNSET) {
                    // We ignore the first buffering event
                    if (isFirstBuffering) {
                        isFirstBuffering = false;
                        return;
                    }
                    // The matching RebufferEndEvent is sent by the next Playing or Pausing state.
                    buffering = true;
                    dispatch(new RebufferStartEvent(null));
                } else {
                    // seekStart already sent a SeekingEvent without data; this one carries the
                    // target playhead in ms.
                    PlayerData playerData = new PlayerData();
                    playerData.setPlayerPlayheadTime(seekingPositionMs);
                    dispatch(new SeekingEvent(playerData));
                }
                break;
            // Marking play as sent here stops the later Playing state from sending a second
            // PlayEvent.
            case Preparing:
                // With autoplay the play event is sent right away
                if (playerConfig != null && playerConfig.autoPlay) {
                    playSent = true;
                    dispatch(new PlayEvent(null));
                }
                break;
            case Finished:
                reset(); // we reset the listener
                // reset() runs first, so playSent is false again for the next view; this
                // PauseEvent is sent whether or not a play was sent.
                dispatch(new PauseEvent(null));
                dispatch(new EndedEvent(null));
                break;
        }
    }

    /**
     * Takes the target in microseconds and stores it in ms; the seek stays pending, and positions
     * report the target, until the next Playing or Pausing state.
     */
    void seekStart(long newPosition) {
        this.seekingPositionMs = TimeUtils.us2ms(newPosition);
        dispatch(new SeekingEvent(null));
    }

    /**
     * A pending seek takes precedence: if both a seek and a rebuffer are open, only SeekedEvent
     * goes out, buffering stays true, and RebufferEndEvent follows on the next Playing or Pausing.
     */
    private void maybeSendSeekedOrBuffered() {
        if (seekingPositionMs != C.TIME_UNSET) {
            seekingPositionMs = C.TIME_UNSET;
            dispatch(new SeekedEvent(null));
        } else if (buffering) {
            buffering = false;
            dispatch(new RebufferEndEvent(null));
        }
    }

    /**
     * Seeks are tracked through seekStart and the Buffering state, so this callback and the ones
     * below are no-ops.
     */
    @Override
    public void onSeekTo(long newPositionUs) {
        // not used
    }

    @Override
    public void onSeekCompleted() {
        // not used
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // not used
    }

    @Override
    public void onSeekRangeChanged(long startTimeMs, long endTimeMs) {
        // not used
    }

    @Override
    public void onPlaybackPositionChanged(long playbackPositionMs) {
        // not used
    }

    @Override
    public void onDisplayChanged(DisplayInfo displayInfo, boolean canPlay) {
        // not used
    }

    @Override
    public void onDurationChanged(long durationUs) {
        // not used
    }

    @Override
    public void onSpeedChanged(float speed) {
        // not used
    }

    @Override
    public void onPlayerModelChanged() {
        // not used
    }

    @Override
    public void onVideoKeyStatusChanged(List<VideoTrackQuality> newVideoTracks) {
        // not used
    }

    @Override
    public void onFullyBuffered() {
        // noop
    }

    @Override
    public void onLoadStarted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, int currentAttempt, int maxAttempts, Map<String, List<String>> responseHeaders) {
        // The wall-clock start recorded here is read by createCommonNetworkData for this event and
        // for the matching completion, error or cancel.
        currentLoadStartTime = System.currentTimeMillis();
        BandwidthMetricData loadData = createCommonNetworkData(dataSpec, dataType, trackType);

        // Loads made while an ad plays are never reported; all four load callbacks apply this
        // check.
        if (!isPlayingAd()) {
            dispatch(new RequestBandwidthEvent(null), loadData);
        }
    }

    @Override
    public void onLoadCompleted(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int currentAttempt, int maxAttempts, Map<String, List<String>> responseHeaders) {
        // The common data carries a response end and byte count of 0; both are overwritten below
        // with the real values.
        BandwidthMetricData loadData = createCommonNetworkData(dataSpec, dataType, trackType);
        loadData.setRequestBytesLoaded(bytesLoaded);
        loadData.setRequestResponseEnd(System.currentTimeMillis());
        Hashtable<String, String> muxHeaders = createMuxHeaders(responseHeaders);
        loadData.setRequestResponseHeaders(muxHeaders);
        // Hashtable lookup is case-sensitive, so a request id header sent under other
        // capitalisation leaves the id null.
        loadData.setRequestId(muxHeaders.get("x-request-id"));
        // Media timing is set only for non-manifest loads with both bounds known; a start of
        // 10,000 and an end of 16,000 give a duration of 6,000.
        if (dataType != C.DATA_TYPE_MANIFEST && startTimeMs != -1L && endTimeMs != -1L) {
            loadData.setRequestMediaStartTime(startTimeMs);
            loadData.setRequestMediaDuration(endTimeMs - startTimeMs);
        }
        if (trackFormat != null) {
            // Dimensions are set only when the format defines them, so formats without width or
            // height skip these fields.
            if (trackFormat.width != Format.NO_VALUE) {
                loadData.setRequestVideoWidth(trackFormat.width);
            }
            if (trackFormat.height != Format.NO_VALUE) {
                loadData.setRequestVideoHeight(trackFormat.height);
            }
        }

        if (!isPlayingAd()) {
            dispatch(new RequestCompleted(null), loadData);
        }
        // Clearing after the report means a later end callback with no new onLoadStarted reports
        // an unset start.
        currentLoadStartTime = C.TIME_UNSET;
    }

    @Override
    public void onLoadError(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int attemptCount, int maxAttemptCount, Map<String, List<String>> responseHeaders, @Nullable DownloadException exception) {
        BandwidthMetricData loadData = createCommonNetworkData(dataSpec, dataType, trackType);
        // Error fields are set only when an exception is supplied: its string form, its HTTP
        // status code and its message.
        if (exception != null) {
            loadData.setRequestError(exception.toString());
            loadData.setRequestErrorCode(exception.getStatusCode());
            loadData.setRequestErrorText(exception.getMessage());
        }

        if (!isPlayingAd()) {
            dispatch(new RequestFailed(null), loadData);
        }
        currentLoadStartTime = C.TIME_UNSET;
    }

    @Override
    public void onLoadCanceled(@NonNull DataSpec dataSpec, int dataType, int trackType, int trackSelectionReason, @Nullable Format trackFormat, long startTimeMs, long endTimeMs, long elapsedRealtimeMs, long bytesLoaded, long loadDurationMs, int attemptCount, int maxAttemptCount, Map<String, List<String>> responseHeaders) {
        // The start is cleared before the data is built, so a cancel reports C.TIME_UNSET as its
        // start and response start.
        currentLoadStartTime = C.TIME_UNSET;
        BandwidthMetricData loadData = createCommonNetworkData(dataSpec, dataType, trackType);

        if (!isPlayingAd()) {
            dispatch(new RequestCanceled(null), loadData);
        }
    }

    /**
     * Discarded upstream data is not reported.
     */
    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    private boolean isPlayingAd() {
        // Requires getAdInterface() to return a non-null object whenever a controller is set.
        return controller != null && controller.getAdInterface().isPlaying();
    }

    /**
     * Attaches the network metrics to the event, then sends it through the bus like any other
     * event.
     */
    private void dispatch(PlaybackEvent event, BandwidthMetricData bandwidthMetricData) {
        event.setBandwidthMetricData(bandwidthMetricData);
        dispatch(event);
    }

    /**
     * Collapses each multi-valued header into one comma-joined string, so values "a" and "b"
     * become "a, b"; entries with a null key, a null list or an empty list are skipped.
     */
    private Hashtable<String, String> createMuxHeaders(Map<String, List<String>> responseHeaders) {
        Hashtable<String, String> headers = new Hashtable<>();

        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }

            if (entry.getValue().size() == 1) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            } else if (entry.getValue().size() > 1) {
                List<String> headerValues = entry.getValue();
                StringBuilder headerBuilder = new StringBuilder(headerValues.get(0));
                for (int i = 1; i < headerValues.size(); i++) {
                    headerBuilder.append(", ").append(headerValues.get(i));
                }
                headers.put(entry.getKey(), headerBuilder.toString());
            }
        }

        return headers;
    }

    /**
     * Fills the fields shared by all load events: start and response start both take
     * currentLoadStartTime, while the response end and byte count default to 0.
     */
    private BandwidthMetricData createCommonNetworkData(@NonNull DataSpec dataSpec, int dataType, int trackType) {
        BandwidthMetricData loadData = new BandwidthMetricData();
        loadData.setRequestStart(currentLoadStartTime);
        loadData.setRequestResponseStart(currentLoadStartTime);
        loadData.setRequestResponseEnd(0L);
        loadData.setRequestBytesLoaded(0L);

        // The type stays "media" for unlisted data types and for an initialization or media load
        // whose track type is neither 0 nor 1; a manifest load is "manifest" whatever its track
        // type.
        String type = "media";
        // Track type 0 is video, 1 is audio
        switch (dataType) {
            case C.DATA_TYPE_MEDIA_INITIALIZATION:
                if (trackType == 0) {
                    type = "video_init";
                } else if (trackType == 1) {
                    type = "audio_init";
                }
                break;
            case C.DATA_TYPE_MANIFEST:
                type = "manifest";
                break;
            case C.DATA_TYPE_MEDIA:
                if (trackType == 0) {
                    type = "video";
                } else if (trackType == 1) {
                    type = "audio";
                }
                break;
        }
        loadData.setRequestType(type);

        // The URL and host are set only when the spec has a URI.
        if (dataSpec.uri != null) {
            loadData.setRequestUrl(dataSpec.uri.toString());
            loadData.setRequestHostName(dataSpec.uri.getHost());
        }

        return loadData;
    }

    /**
     * Passing the current controller again is a no-op, which avoids double registration and an
     * extra reset.
     */
    void setPlayerController(@Nullable PlayerController newController) {
        if (this.controller == newController) {
            return;
        }

        // Detaches from all three listener lists of the old controller so it stops feeding this
        // object.
        if (this.controller != null) {
            this.controller.removePlayerListener(this);
            this.controller.removeStreamingEventListener(this);
            this.controller.removeTimelineListener(this);
        }

        this.controller = newController;

        if (this.controller != null) {
            newController.addPlayerListener(this);
            newController.addStreamingEventListener(this);
            newController.addTimelineListener(this);
            // A new controller starts a new view; passing null only detaches and leaves state as
            // it was.
            reset();
        }
    }

    @Nullable
    PlayerController getController() {
        return controller;
    }

    /**
     * A non-numeric code becomes -1, so "404" gives 404 and "E12" gives -1; the error goes
     * straight to MuxStats, not through the bus.
     */
    void error(String code, String message) {
        int errorCode;
        try {
            errorCode = Integer.parseInt(code);
        } catch (Exception ignored) {
            errorCode = -1;
        }

        muxStats.error(new MuxErrorException(errorCode, message));
    }

    /**
     * MuxStats is released before detaching; afterwards there is no controller, so most getters
     * return their no-controller values.
     */
    void release() {
        muxStats.release();
        setPlayerController(null);
    }

    /**
     * Requires a controller, since getController() is dereferenced without a check; content
     * playing at ad start is paused first, and AdPlayingEvent follows only in that case.
     */
    void adStart(Ad ad) {
        boolean playing = getController().getPlayerState() == PlayerController.State.Playing;
        if (playing) {
            dispatch(new PauseEvent(null));
        }
        AdBreakStartEvent adBreakEvent = new AdBreakStartEvent(null);
        AdPlayEvent adPlayEvent = new AdPlayEvent(null);
        // We special case pre-roll ads where we dispatch extra meta data
        if (ad.position == 0) {
            // Position 0 is treated as a pre-roll; one ViewData instance is shared by both events,
            // and each host is set only when its URI is non-null.
            ViewData viewData = new ViewData();
            if (ad.adTagUri != null) {
                viewData.setPrerollAdTagHostname(ad.adTagUri.getHost());
            }
            if (ad.adAssetUri != null) {
                viewData.setPrerollAdAssetHostname(ad.adAssetUri.getHost());
            }
            adBreakEvent.setViewData(viewData);
            adPlayEvent.setViewData(viewData);
        }
        dispatch(adBreakEvent);
        dispatch(adPlayEvent);
        if (playing) {
            dispatch(new AdPlayingEvent(null));
        }
    }

    /**
     * Closes the ad and its break, resumes content play events if the controller is playing, then
     * flushes MuxStats so queued ad events are sent.
     */
    void adStop() {
        dispatch(new AdEndedEvent(null));
        dispatch(new AdBreakEndEvent(null));
        if (getController() != null && getController().getPlayerState() == PlayerController.State.Playing) {
            dispatch(new PlayEvent(null));
            dispatch(new PlayingEvent(null));
        }
        muxStats.flush();
    }

    /**
     * Must follow any setPlayerController call that changes the controller, since that call's
     * reset() clears the config and autoplay would go unseen.
     */
    public void setPlayerConfig(@Nullable PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, @Nullable Object manifest) {
        // currentWindow is not refreshed here; it changes only on the next onPeriodChanged.
        this.currentTimeline = timeline;
    }

    @Override
    public void onPeriodChanged(@Nullable Timeline.Period currentPeriod) {
        // Clearing the window makes program time and manifest newest time return -1.
        if (currentPeriod == null || currentTimeline == null) {
            currentWindow = null;
            return;
        }
        int currentWindowIndex = currentPeriod.windowIndex;
        // An out-of-range index keeps the previous window rather than clearing it.
        if (currentWindowIndex < 0 || currentWindowIndex >= currentTimeline.getWindowCount()) {
            return;
        }
        // One Window object is allocated once and filled in place by getWindow on each later
        // period change.
        if (currentWindow == null) {
            currentWindow = new Timeline.Window();
        }
        currentTimeline.getWindow(currentWindowIndex, currentWindow);
    }

    /**
     * Returns the ratio of the display mode size to the window's pixel bounds, with 1.0 as the
     * fallback; a mode 3840 wide over bounds 1920 wide gives 2.0.
     */
    private static float getScreenSizeRatio(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 1.0f;
        }

        Display display = wm.getDefaultDisplay();
        Rect pixelWindowBounds;
        // API 30 and above use the maximum window metrics; older versions use the real display
        // size from API 17, or the plain size before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pixelWindowBounds = wm.getMaximumWindowMetrics().getBounds();
        } else {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }

            pixelWindowBounds = new Rect(0, 0, point.x, point.y);
        }

        // Non-positive bounds return 1.0 rather than dividing by zero below.
        if (pixelWindowBounds.width() <= 0 || pixelWindowBounds.height() <= 0) {
            return 1.0F;
        }

        Point screenSize = Util.getCurrentDisplayModeSize(context, display);
        // Up to API 16 the larger axis ratio wins, so ratios of 2.0 wide and 1.5 high give 2.0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            float wr = (float) screenSize.x / pixelWindowBounds.width();
            float hr = (float) screenSize.y / pixelWindowBounds.height();
            return Math.max(wr, hr);
        }

        // On API level 17 and above only the horizontal ratio is used
        return (float) screenSize.x / pixelWindowBounds.width();
    }
}

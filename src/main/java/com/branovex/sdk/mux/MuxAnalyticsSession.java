/*
 * Bridges one player's lifecycle to a Mux Data view. startInternal builds CustomerData from the
 * metadata extras and the controller, creates a MuxPlayerListener and dispatches a ready event;
 * later calls forward ad, state, error and seek events to that listener. The listener is the
 * shared state: null means no view, and a listener whose controller is null means the view lives
 * on while detached. Stopping or releasing discards the listener and lowers the process-wide count
 * in MuxApiManager, while stop with keepSessionInBackground only ends playback and detaches.
 */
package com.branovex.sdk.mux;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.analytics.AnalyticsSession;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.logutils.Log;
import com.branovex.utils.TimeUtils;
import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.events.playback.EndedEvent;
import com.mux.stats.sdk.core.events.playback.PauseEvent;
import com.mux.stats.sdk.core.events.playback.PlayerReadyEvent;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;

public class MuxAnalyticsSession extends AnalyticsSession {
    private static final String TAG = "MuxAnalyticsSession";
    /**
     * Key from the plugin; a key already present in the customer-data bundle takes precedence over
     * it.
     */
    @Nullable
    private final String environmentKey;
    /**
     * When true, stopInternal keeps the Mux view open and only drops the controller; when false,
     * stop ends the view.
     */
    private final boolean keepSessionInBackground;
    /**
     * Non-null exactly while a view is open; its controller is null between a detach or background
     * stop and the next start.
     */
    private MuxPlayerListener muxListener;
    /**
     * Last config seen by onOpenState; it is pushed to the listener at the end of every
     * startInternal and may still be null then.
     */
    private PlayerConfig playerConfig;

    MuxAnalyticsSession(@Nullable String environmentKey, boolean keepSessionInBackground) {
        this.environmentKey = environmentKey;
        this.keepSessionInBackground = keepSessionInBackground;
    }

    /**
     * Three outcomes: open a new view when there is no listener, reattach a detached listener to
     * controller, or leave an attached one as is; in every case the stored player config is
     * reapplied.
     */
    public void startInternal(@NonNull PlayerController controller, @NonNull AnalyticsMetaData metaData) {
        final PlayerController currentController = muxListener == null ? null : muxListener.getController();
        // Starting with a different controller while still attached is rejected; the same
        // controller is accepted and only refreshes the config.
        if (currentController != null && currentController != controller) {
            throw new IllegalStateException("Cannot start session while being attached to another PlayerController. Missing detachFromController() call?");
        }

        boolean isNewSession = muxListener == null;
        if (isNewSession) {
            // Counted before the listener exists, so the shared device and network hooks are in
            // place when the first view is created.
            MuxApiManager.getInstance().onSessionStarted();

            Bundle customerDataBundle = null;
            Bundle customOptionsBundle = null;
            // With no extra bundle both lookups stay null and the MuxPlugin converters receive
            // null.
            if (metaData.extra != null) {
                customerDataBundle = metaData.extra.getBundle(MuxPlugin.EXTRA_MUX_CUSTOMER_DATA);
                customOptionsBundle = metaData.extra.getBundle(MuxPlugin.EXTRA_MUX_CUSTOM_OPTIONS);
            }

            final CustomerData customerData = MuxPlugin.customerDataFromBundle(customerDataBundle);
            final CustomOptions customOptions = MuxPlugin.customOptionsFromBundle(customOptionsBundle);

            {
                CustomerVideoData videoData = customerData.getCustomerVideoData();
                videoData.setVideoIsLive(metaData.live);
                videoData.setVideoId(metaData.assetId);
                // Duration precedence: a value already set by the caller, then
                // metaData.durationSeconds if non-zero, then the controller's duration via
                // TimeUtils.us2s unless it reports -1, in which case none is set.
                if (videoData.getVideoDuration() == null) { // Only set if not explicitly overridden
                    if (metaData.durationSeconds != 0) {
                        videoData.setVideoDuration((long) metaData.durationSeconds);
                    } else {
                        if (controller.getDuration() != -1L) {
                            videoData.setVideoDuration(TimeUtils.us2s(controller.getDuration()));
                        }
                    }
                }
                // Source URL and stream type are filled from the path only when the caller left
                // them unset; a null path leaves both untouched.
                final String path = controller.getPath();
                if (path != null) {
                    if (videoData.getVideoSourceUrl() == null) {
                        videoData.setVideoSourceUrl(path);
                    }
                    if (videoData.getVideoStreamType() == null) {
                        final String format;
                        // Any format code other than 0 to 3 takes the default branch, so the
                        // stream type is reported as Unknown rather than left unset.
                        switch (PlayerConfig.guessFormat(path)) {
                            default:
                                format = "Unknown";
                                break;
                            case 0:
                                format = "DASH";
                                break;
                            case 1:
                                format = "HLS";
                                break;
                            case 2:
                                format = "SmoothStreaming";
                                break;
                            case 3:
                                format = "MP4";
                                break;
                        }
                        videoData.setVideoStreamType(format);
                    }
                }
                // Writes the edited video data back onto customerData before it is handed to the
                // listener.
                customerData.setCustomerVideoData(videoData);
            }

            {
                CustomerPlayerData playerData = customerData.getCustomerPlayerData();
                // The bundle's key wins; the plugin key fills in only when the bundle has none, a
                // mismatch is only logged, and with neither key the view still starts after an
                // error log.
                final String customerDataEnvironmentKey = playerData.getEnvironmentKey(); // try from customer data bundle
                if (environmentKey != null) {
                    // try to set it from the plugin
                    if (customerDataEnvironmentKey == null) {
                        playerData.setEnvironmentKey(environmentKey);
                    } else if (!environmentKey.equals(customerDataEnvironmentKey)) {
                        Log.w(TAG, "Different Mux environment keys found! Ignoring Plugin Environment key");
                    }
                } else if (customerDataEnvironmentKey == null) {
                    Log.e(TAG, "No Mux environment key provided!");
                }
                customerData.setCustomerPlayerData(playerData);
            }

            // The ready event is sent once per view, at creation, and not again on reattach.
            muxListener = new MuxPlayerListener(controller, customerData, customOptions);
            muxListener.dispatch(new PlayerReadyEvent(null));
        } else if (currentController == null) {
            // Reattach: the existing view continues with the new controller instead of starting a
            // fresh one.
            muxListener.setPlayerController(controller);
        }
        muxListener.setPlayerConfig(playerConfig);
    }

    /**
     * Keeps the listener, and so the view, but detaches it from any controller so a later
     * startInternal can reattach.
     */
    private void resetPlayerController() {
        if (muxListener != null) {
            muxListener.setPlayerController(null);
        }
    }

    /**
     * Repeat calls do nothing because the listener is nulled, so the manager count drops only once
     * per view.
     */
    private void stopSession() {
        if (muxListener != null) {
            muxListener.release();
            muxListener = null;
            MuxApiManager.getInstance().onSessionStopped();
        }
    }

    @Override
    public void stopInternal() {
        if (!keepSessionInBackground) {
            // ALWAYS stop Session (=Mux Data View)
            stopSession();
        } else {
            // Keep Session (Mux View) alive and only reset the PlayerController
            if (muxListener != null) {
                // Pause then Ended closes the current playback inside the still-open view before
                // the controller is dropped.
                muxListener.dispatch(new PauseEvent(null));
                muxListener.dispatch(new EndedEvent(null));
            }
            resetPlayerController();
        }
    }

    @Override
    public void releaseInternal() {
        stopSession();
    }

    @Override
    public void detachFromControllerInternal() {
        // just drop the PlayerController, the session itself stays alive
        resetPlayerController();
    }

    @Override
    public void adStartInternal(Ad ad) {
        // Before start or after stop the listener is null and the ad event is dropped; the
        // forwarding methods below behave the same.
        if (muxListener != null) {
            muxListener.adStart(ad);
        }
    }

    @Override
    public void adStopInternal() {
        if (muxListener != null) {
            muxListener.adStop();
        }
    }

    @Override
    public void reportPlayerStateInternal(PlayerController.State state) {
        if (muxListener != null) {
            muxListener.onStateChanged(state);
        }
    }

    @Override
    public void sendErrorInternal(String code, String msg, int severity) {
        if (muxListener != null) {
            muxListener.error(code, msg);
        }
    }

    @Override
    public void seekStartInternal(long to) {
        if (muxListener != null) {
            muxListener.seekStart(to);
        }
    }

    @Override
    public void seekEndInternal() {
        // Ignored
    }

    @Override
    public void seekProcessedInternal() {
        // Ignored
    }
    @Override
    public void onExoPlayerStateChangedInternal(boolean playWhenReady, int state) {
        // Ignored
    }

    @NonNull
    @Override
    public Class id() {
        // Returns the runtime class, so a subclass is identified by its own class.
        return getClass();
    }

    @Override
    public void onDestroy(@NonNull PlayerController controller) {
        // Ignored
    }

    @Override
    public void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle bundle) {
        // Ignored
    }

    @Override
    public void onOpenState(@NonNull PlayerController controller, @NonNull PlayerConfig state) {
        // Only stores the config; it reaches the listener on the next startInternal.
        this.playerConfig = state;
    }
}

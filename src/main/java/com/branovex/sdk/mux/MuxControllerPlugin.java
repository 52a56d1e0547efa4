/*
 * Factory that gives each create call a fresh MuxAnalyticsSession carrying the same environment
 * key and background flag; the controller argument is not used.
 */
package com.branovex.sdk.mux;

import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.logutils.Log;

/**
 * Enables Mux Stats collection
 */
class MuxControllerPlugin implements PlayerControllerPlugin {
    public static final String TAG = "MuxControllerPlugin";
    @Nullable
    private final String environmentKey;
    private final boolean keepSessionInBackground;

    /**
     * @param keepSessionInBackground if true the session will run even after detachFromController or
     *                                stop
     */
    public MuxControllerPlugin(@Nullable String environmentKey, boolean keepSessionInBackground) {
        this.environmentKey = environmentKey;
        this.keepSessionInBackground = keepSessionInBackground;
    }

    @Nullable
    @Override
    public Component create(@Nullable PlayerController controller) {
        Log.d(TAG, "Creating MuxAnalyticsSession");
        // A new session per call, so sessions share only the process-wide state kept in
        // MuxApiManager; the result is never null.
        return new MuxAnalyticsSession(environmentKey, keepSessionInBackground);
    }
}

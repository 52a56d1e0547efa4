/*
 * Process-wide reference counter that installs the Mux host device and network API in MuxStats
 * when the first session starts and removes them when the last one stops. Sessions call
 * onSessionStarted and onSessionStopped in pairs; the three instance methods are synchronized on
 * the single lazily created instance.
 */
package com.branovex.sdk.mux;

import android.content.Context;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.logutils.Log;
import com.mux.stats.sdk.muxstats.INetworkRequest;
import com.mux.stats.sdk.muxstats.MuxStats;

final class MuxApiManager {
    private static final String TAG = "MuxApiManager";
    /**
     * Live sessions; never goes below zero because a stop at zero is only logged.
     */
    private int startedSessions = 0;
    private ContextProvider contextProvider;

    private MuxApiManager() {
    }


    synchronized void onSessionStarted() {
        // Assure that static API objects are correctly set
        if (startedSessions == 0) {
            // A set provider wins over the SDK's global context; it is read only when the count
            // rises from zero.
            final Context context = contextProvider != null ? contextProvider.getContext() : PlayerSDK.getContext();
            MuxStats.setHostDevice(MuxDevice.create(context));
            MuxStats.setHostNetworkApi(new MuxNetworkApi());
        }
        startedSessions++;
    }

    synchronized void onSessionStopped() {
        if (startedSessions == 0) {
            Log.w(TAG, "Calling stopSession without any current session");
        } else {
            startedSessions--;
            if (startedSessions == 0) {
                // clear static api
                INetworkRequest api = MuxStats.getHostNetworkApi();
                if (api != null) {
                    // Only a MuxNetworkApi is shut down; any other installed API is just unset.
                    if (api instanceof MuxNetworkApi) {
                        ((MuxNetworkApi) api).shutdown();
                    }
                    MuxStats.setHostNetworkApi(null);
                }
                MuxStats.setHostDevice(null);
            }
        }
    }

    synchronized void setContextProvider(@NonNull ContextProvider provider) {
        this.contextProvider = provider;
    }

    static MuxApiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    interface ContextProvider {
        Context getContext();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, with thread safety from class
     * initialization.
     */
    private static final class InstanceHolder {
        private static final MuxApiManager INSTANCE = new MuxApiManager();
    }

}

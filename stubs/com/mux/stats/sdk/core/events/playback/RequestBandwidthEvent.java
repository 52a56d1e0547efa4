// Stands in for the Mux Data core SDK: a playback event, named by its class.
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.PlayerData;

public class RequestBandwidthEvent extends PlaybackEvent {
    public RequestBandwidthEvent(PlayerData playerData) {
        super(playerData);
    }
}

// Stands in for the Mux Data core SDK: a playback event, named by its class.
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.PlayerData;

public class AdEndedEvent extends PlaybackEvent {
    public AdEndedEvent(PlayerData playerData) {
        super(playerData);
    }
}

// Stands in for the Mux Data core SDK: a playback event, named by its class.
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.PlayerData;

public class SeekedEvent extends PlaybackEvent {
    public SeekedEvent(PlayerData playerData) {
        super(playerData);
    }
}

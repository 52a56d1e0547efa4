// Stands in for the Mux Data core SDK: an event's player data.
package com.mux.stats.sdk.core.model;

public class PlayerData extends BaseQueryData {
    public void setPlayerPlayheadTime(Long time) { set("player_playhead_time", time); }
}

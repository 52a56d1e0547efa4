// Stand-in for the Branovex player SDK, the host that loads this plug-in: one player, with the components of the registered PlayerControllerPlugins.
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.AdInterface;
import com.branovex.android.player.models.VideoTrackQuality;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerController {
    public enum State { Preparing, Buffering, Playing, Pausing, Finished }

    private final Context context;
    private final Map<Class, PlayerControllerPlugin.Component> components = new LinkedHashMap<>();
    private final List<PlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private final List<StreamingEventListener> streamingEventListeners = new CopyOnWriteArrayList<>();
    private final List<TimelineListener> timelineListeners = new CopyOnWriteArrayList<>();
    private PlayerConfig playerConfig;
    private State playerState;
    private String path;
    private long durationUs = -1L;
    private long positionUs;
    private boolean live;
    private VideoTrackQuality videoQuality;
    private PlayerView playerView;
    private AdInterface adInterface = () -> false;

    public PlayerController(Context context) {
        this.context = context;
        for (PlayerControllerPlugin plugin : PlayerSDK.getControllerPlugins()) {
            PlayerControllerPlugin.Component component = plugin.create(this);
            if (component != null) {
                components.put(component.id(), component);
            }
        }
    }

    public <T> T getComponent(Class<T> id) {
        return id.cast(components.get(id));
    }

    public void open(PlayerConfig config) {
        playerConfig = config;
        for (PlayerControllerPlugin.Component component : components.values()) {
            component.onOpenState(this, config);
        }
    }

    public void destroy() {
        for (PlayerControllerPlugin.Component component : components.values()) {
            component.onDestroy(this);
        }
    }

    public void setPlayerState(State state) {
        playerState = state;
        for (PlayerListener listener : playerListeners) {
            listener.onStateChanged(state);
        }
    }

    public Context getContext() { return context; }
    public PlayerConfig getPlayerConfig() { return playerConfig; }
    public State getPlayerState() { return playerState; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getDuration() { return durationUs; }
    public void setDuration(long durationUs) { this.durationUs = durationUs; }
    public long getPosition() { return positionUs; }
    public void setPosition(long positionUs) { this.positionUs = positionUs; }
    public boolean isLive() { return live; }
    public void setLive(boolean live) { this.live = live; }
    public VideoTrackQuality getVideoQuality() { return videoQuality; }
    public void setVideoQuality(VideoTrackQuality videoQuality) { this.videoQuality = videoQuality; }
    public PlayerView getPlayerView() { return playerView; }
    public void setPlayerView(PlayerView playerView) { this.playerView = playerView; }
    public AdInterface getAdInterface() { return adInterface; }
    public void setAdInterface(AdInterface adInterface) { this.adInterface = adInterface; }

    public void addPlayerListener(PlayerListener listener) { playerListeners.add(listener); }
    public void removePlayerListener(PlayerListener listener) { playerListeners.remove(listener); }
    public List<PlayerListener> getPlayerListeners() { return playerListeners; }
    public void addStreamingEventListener(StreamingEventListener listener) { streamingEventListeners.add(listener); }
    public void removeStreamingEventListener(StreamingEventListener listener) { streamingEventListeners.remove(listener); }
    public List<StreamingEventListener> getStreamingEventListeners() { return streamingEventListeners; }
    public void addTimelineListener(TimelineListener listener) { timelineListeners.add(listener); }
    public void removeTimelineListener(TimelineListener listener) { timelineListeners.remove(listener); }
    public List<TimelineListener> getTimelineListeners() { return timelineListeners; }
}

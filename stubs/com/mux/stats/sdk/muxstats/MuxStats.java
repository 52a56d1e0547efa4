// Stands in for the Mux Data core SDK: turns each event of a view into a beacon and posts the beacons in batches through the host
// network API to http://<beacon domain>/ (localhost when no domain is set).
package com.mux.stats.sdk.muxstats;

import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.events.IEvent;
import com.mux.stats.sdk.core.events.IEventListener;
import com.mux.stats.sdk.core.events.InternalErrorEvent;
import com.mux.stats.sdk.core.events.playback.PlaybackEvent;
import com.mux.stats.sdk.core.model.BaseQueryData;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.util.MuxLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class MuxStats implements IEventListener {
    private static final String TAG = "MuxStats";
    private static IDevice hostDevice;
    private static INetworkRequest hostNetworkApi;

    private final IPlayerListener player;
    private final String playerName;
    private final CustomerData customerData;
    private final CustomOptions customOptions;
    private final String viewId = UUID.randomUUID().toString();
    private JSONArray queue = new JSONArray();
    private int sequence;
    private boolean released;

    public MuxStats(IPlayerListener player, String playerName, CustomerData customerData) {
        this(player, playerName, customerData, new CustomOptions());
    }

    public MuxStats(IPlayerListener player, String playerName, CustomerData customerData, CustomOptions customOptions) {
        this.player = player;
        this.playerName = playerName;
        this.customerData = customerData;
        this.customOptions = customOptions;
    }

    public static void setHostDevice(IDevice device) { hostDevice = device; }
    public static IDevice getHostDevice() { return hostDevice; }
    public static void setHostNetworkApi(INetworkRequest api) { hostNetworkApi = api; }
    public static INetworkRequest getHostNetworkApi() { return hostNetworkApi; }

    @Override
    public synchronized void handle(IEvent event) {
        Map<String, Object> beacon = beacon(event.getClass().getSimpleName());
        if (event instanceof PlaybackEvent) {
            PlaybackEvent playback = (PlaybackEvent) event;
            putAll(beacon, playback.getPlayerData());
            putAll(beacon, playback.getViewData());
            putAll(beacon, playback.getBandwidthMetricData());
        } else if (event instanceof InternalErrorEvent) {
            beacon.put("error_code", ((InternalErrorEvent) event).getErrorCode());
            beacon.put("error_message", ((InternalErrorEvent) event).getErrorMessage());
        }
        enqueue(beacon);
    }

    public synchronized void error(MuxErrorException error) {
        Map<String, Object> beacon = beacon("ErrorEvent");
        beacon.put("error_code", error.getCode());
        beacon.put("error_message", error.getMessage());
        enqueue(beacon);
    }

    /**
     * Beacons leave this stub only when flush or release is called. The real SDK also sends queued
     * beacons on its own timer while a view runs.
     */
    public synchronized void flush() {
        if (queue.length() == 0) {
            return;
        }
        INetworkRequest api = hostNetworkApi;
        if (api == null) {
            MuxLogger.d(TAG, "No host network API, dropping " + queue.length() + " beacons");
        } else {
            Map<String, Object> batch = new LinkedHashMap<>();
            batch.put("environment_key", customerData.getCustomerPlayerData().getEnvironmentKey());
            batch.put("events", queue);
            String domain = customOptions.getBeaconCollectionDomain();
            // The stub always posts plain HTTP to this fixed host and path. The real SDK sends
            // over HTTPS, to a host built from the environment key.
            api.post("http://" + (domain == null ? "localhost" : domain) + "/", new JSONObject(batch).toString(),
                    Collections.singletonMap("Accept", "application/json"));
        }
        queue = new JSONArray();
    }

    public synchronized void release() {
        enqueue(beacon("ViewEndEvent"));
        flush();
        released = true;
    }

    private void enqueue(Map<String, Object> beacon) {
        if (!released) {
            queue.put(new JSONObject(beacon));
        }
    }

    private static void putAll(Map<String, Object> beacon, BaseQueryData data) {
        if (data != null) {
            JSONArray keys = data.keys();
            for (int i = 0; i < keys.length(); i++) {
                beacon.put(keys.optString(i), data.get(keys.optString(i)));
            }
        }
    }

    private Map<String, Object> beacon(String event) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("event", event);
        b.put("view_id", viewId);
        b.put("view_sequence_number", ++sequence);
        b.put("player_name", playerName);
        putAll(b, customerData);
        putAll(b, customerData.getCustomerVideoData());
        putAll(b, customerData.getCustomerPlayerData());
        putAll(b, customerData.getCustomerViewData());
        putAll(b, customerData.getCustomData());
        b.put("player_playhead_time", player.getCurrentPosition());
        b.put("player_mime_type", player.getMimeType());
        b.put("player_source_width", player.getSourceWidth());
        b.put("player_source_height", player.getSourceHeight());
        b.put("player_source_advertised_bitrate", player.getSourceAdvertisedBitrate());
        b.put("player_source_advertised_framerate", player.getSourceAdvertisedFramerate());
        b.put("player_source_duration", player.getSourceDuration());
        b.put("player_is_paused", player.isPaused());
        b.put("player_is_buffering", player.isBuffering());
        b.put("player_width", player.getPlayerViewWidth());
        b.put("player_height", player.getPlayerViewHeight());
        b.put("player_program_time", player.getPlayerProgramTime());
        b.put("player_manifest_newest_program_time", player.getPlayerManifestNewestTime());
        b.put("video_holdback", player.getVideoHoldback());
        b.put("video_part_holdback", player.getVideoPartHoldback());
        b.put("video_part_target_duration", player.getVideoPartTargetDuration());
        b.put("video_target_duration", player.getVideoTargetDuration());
        IDevice device = hostDevice;
        if (device != null) {
            b.put("device_architecture", device.getHardwareArchitecture());
            b.put("os_family", device.getMuxOSFamily());
            b.put("os_version", device.getMuxOSVersion());
            b.put("device_name", device.getMuxDeviceName());
            b.put("device_category", device.getMuxDeviceCategory());
            b.put("device_manufacturer", device.getMuxManufacturer());
            b.put("device_model", device.getMuxModelName());
            b.put("device_id", device.getDeviceId());
            b.put("app_name", device.getAppName());
            b.put("app_version", device.getAppVersion());
            b.put("player_software", device.getPlayerSoftware());
            b.put("player_software_version", device.getPlayerVersion());
            b.put("plugin_name", device.getPluginName());
            b.put("plugin_version", device.getPluginVersion());
            b.put("network_connection_type", device.getNetworkConnectionType());
            b.put("elapsed_realtime", device.getElapsedRealtime());
        }
        return b;
    }
}

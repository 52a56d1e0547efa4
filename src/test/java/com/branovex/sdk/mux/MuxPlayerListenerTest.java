/*
 * Tests the listeners the session adds to its controller. Streaming load callbacks become request
 * beacons, timeline changes give program time, and every beacon samples the player's position,
 * source quality, MIME type and view size. Tests call the callbacks directly with DataSpec values
 * from spec, then release the view and read fields. Beacon 0 is always the PlayerReadyEvent, so
 * request beacons start at index 1.
 */
package com.branovex.sdk.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.StreamingEventListener;
import com.branovex.android.player.TimelineListener;
import com.branovex.android.player.exceptions.DownloadException;
import com.branovex.android.player.models.VideoTrackQuality;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuxPlayerListenerTest extends MuxTestBase {
    private static final Map<String, List<String>> NO_HEADERS = Collections.emptyMap();

    /**
     * On the new controller made for each test, index 0 is taken as the session's streaming
     * listener.
     */
    private StreamingEventListener loads() {
        return controller.getStreamingEventListeners().get(0);
    }

    @Test
    public void loadsBecomeRequestEvents() throws Exception {
        start();
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("x-request-id", Collections.singletonList("req-1"));
        headers.put("Cache-Control", Arrays.asList("no-cache", "max-age=0"));
        // A manifest load starting gives a RequestBandwidthEvent with a positive request_start.
        // The -1 track type marks it as a manifest.
        loads().onLoadStarted(spec("https://cdn.example.com/live/stream.m3u8"), C.DATA_TYPE_MANIFEST, -1, 0, null, -1, -1, 1, 3, NO_HEADERS);
        // From the arguments: track type 0 makes it "video", media times 10000 to 14000 give start
        // 10000 and duration 4000, and 5000 is the byte count.
        loads().onLoadCompleted(spec("https://cdn.example.com/v/seg1.ts"), C.DATA_TYPE_MEDIA, 0, 0, new Format(1280, 720), 10000, 14000, 0, 5000, 40, 1, 3, headers);
        // Track type 1 makes this media load "audio". The DownloadException gives the error code
        // 503 and its text.
        loads().onLoadError(spec("https://cdn.example.com/a/seg1.aac"), C.DATA_TYPE_MEDIA, 1, 0, null, -1, -1, 0, 0, 0, 1, 3, NO_HEADERS, new DownloadException(503, "busy"));
        loads().onLoadCanceled(spec("https://cdn.example.com/v/init.mp4"), C.DATA_TYPE_MEDIA_INITIALIZATION, 0, 0, null, -1, -1, 0, 0, 0, 1, 3, NO_HEADERS);
        assertEquals(Arrays.asList("RequestBandwidthEvent", "RequestCompleted", "RequestFailed", "RequestCanceled"), events());

        JSONObject manifest = beacons.get(1);
        assertEquals("manifest", manifest.getString("request_type"));
        assertEquals("https://cdn.example.com/live/stream.m3u8", manifest.getString("request_url"));
        assertTrue(manifest.getLong("request_start") > 0);
        JSONObject video = beacons.get(2);
        assertEquals("video", video.getString("request_type"));
        assertEquals("cdn.example.com", video.getString("request_hostname"));
        assertEquals("5000", video.getString("request_bytes_loaded"));
        // Multi-value headers are joined with ", " and the whole map is sent as a JSON string.
        assertEquals("no-cache, max-age=0", new JSONObject(video.getString("request_response_headers")).getString("Cache-Control"));
        // The x-request-id response header becomes request_id.
        assertEquals("req-1", video.getString("request_id"));
        assertEquals("10000", video.getString("request_media_start_time"));
        assertEquals("4000", video.getString("request_media_duration"));
        assertEquals("1280", video.getString("request_video_width"));
        assertEquals("720", video.getString("request_video_height"));
        JSONObject failed = beacons.get(3);
        assertEquals("audio", failed.getString("request_type"));
        assertEquals("503", failed.getString("request_error_code"));
        assertEquals("busy", failed.getString("request_error_text"));
        JSONObject canceled = beacons.get(4);
        assertEquals("video_init", canceled.getString("request_type"));
        // A canceled load that never reported a start has C.TIME_UNSET as its request_start.
        assertEquals(String.valueOf(C.TIME_UNSET), canceled.getString("request_start"));
    }

    @Test
    public void requestTypesFallBackToMediaAndManifestsHaveNoMediaRange() throws Exception {
        start();
        // Each pair is data type and track type. Init data with track 1 is "audio_init", with
        // track 3 it is "media", and unknown data type 7 also falls back to "media".
        int[][] cases = {{C.DATA_TYPE_MEDIA_INITIALIZATION, 1}, {C.DATA_TYPE_MEDIA_INITIALIZATION, 3}, {C.DATA_TYPE_MEDIA, 3}, {7, 0}};
        for (int[] c : cases) {
            loads().onLoadCanceled(spec("https://cdn.example.com/x"), c[0], c[1], 0, null, -1, -1, 0, 0, 0, 1, 3, NO_HEADERS);
        }
        loads().onLoadCompleted(spec("https://cdn.example.com/live/stream.m3u8"), C.DATA_TYPE_MANIFEST, -1, 0, null, 0, 6000, 0, 900, 20, 1, 3, NO_HEADERS);
        release();
        String[] types = {"audio_init", "media", "media", "media", "manifest"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], beacons.get(i + 1).getString("request_type"));
        }
        // Media times 0 and 6000 were passed for this manifest, yet no media start time is sent
        // for it.
        assertFalse(beacons.get(5).has("request_media_start_time"));
    }

    /**
     * Feeds a one-window timeline whose window starts at startMs, then a period change, which
     * gives the session the window start it uses for program time.
     */
    private void window(long startMs) {
        TimelineListener timelines = controller.getTimelineListeners().get(0);
        timelines.onTimelineChanged(new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                window.windowStartTimeMs = startMs;
                return window;
            }
        }, null);
        timelines.onPeriodChanged(new Timeline.Period());
    }

    @Test
    public void beaconsCarryThePlayersState() throws Exception {
        controller.setDuration(120_000_000L);
        controller.setPosition(5_000_000L);
        controller.setLive(true);
        controller.setVideoQuality(new VideoTrackQuality(1920, 1080, 4_000_000, 25f));
        start();
        window(1_000_000L);
        session.seekStartInternal(8_000_000L);
        states(PLAYING, PAUSING);
        release();

        JSONObject seeking = beacon("SeekingEvent");
        // While seeking, the playhead is the seek target (8_000_000 gives 8000) and the player
        // counts as buffering.
        assertEquals(8000, seeking.getLong("player_playhead_time"));
        assertTrue(seeking.getBoolean("player_is_buffering"));
        JSONObject paused = beacon("PauseEvent");
        // Once the seek ends, the playhead comes from the controller again: 5_000_000 gives 5000.
        assertEquals(5000, paused.getLong("player_playhead_time"));
        assertEquals("application/x-mpegURL", paused.getString("player_mime_type"));
        assertEquals(1920, paused.getInt("player_source_width"));
        assertEquals(1080, paused.getInt("player_source_height"));
        assertEquals(4_000_000, paused.getInt("player_source_advertised_bitrate"));
        assertEquals(25.0, paused.getDouble("player_source_advertised_framerate"), 0);
        // Duration and position are divided by 1000, so 120_000_000 gives 120_000.
        assertEquals(120_000, paused.getLong("player_source_duration"));
        assertTrue(paused.getBoolean("player_is_paused"));
        assertFalse(paused.getBoolean("player_is_buffering"));
        // The view laid out at 640x360 is reported unscaled under the default display.
        assertEquals(640, paused.getInt("player_width"));
        assertEquals(360, paused.getInt("player_height"));
        // Program time is the window start plus the playhead: 1_000_000 + 5000 = 1_005_000.
        assertEquals(1_005_000, paused.getLong("player_program_time"));
        assertEquals(1_000_000, paused.getLong("player_manifest_newest_program_time"));
    }

    @Test
    public void onDemandWindowWithUnsetStartHasNoProgramTime() throws Exception {
        controller.setPosition(5_000_000L);
        start();
        window(C.TIME_UNSET);
        session.seekStartInternal(0);
        release();
        // With the window start unset, program time is sent as -1.
        assertEquals(-1, beacon("SeekingEvent").getLong("player_program_time"));
    }

    @Test
    public void mimeTypeComesFromTheConfigBeforeThePath() throws Exception {
        PlayerConfig config = new PlayerConfig();
        // contentType 0 in the config gives the DASH MIME type, and it still wins after the path
        // changes to .avi.
        config.contentType = 0;
        controller.open(config);
        start();
        session.seekStartInternal(0);
        controller.setPath("https://cdn.example.com/a.avi");
        session.seekStartInternal(0);
        controller.open(new PlayerConfig());
        session.seekStartInternal(0);
        release();
        assertEquals("application/dash+xml", beacons.get(1).getString("player_mime_type"));
        assertEquals("application/dash+xml", beacons.get(2).getString("player_mime_type"));
        // After reopening with a default config, the .avi path alone gives no MIME type, so the
        // field is null.
        assertTrue(beacons.get(3).isNull("player_mime_type"));
    }

    @Test
    public void viewSizeIsScaledByTheDisplayModeRatio() throws Exception {
        // Only the real width changes, so the mode-to-real ratio becomes one quarter and 640x360
        // is reported as 160x90.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(1280);
        start();
        JSONObject ready = release().get(0);
        assertEquals(160, ready.getInt("player_width"));
        assertEquals(90, ready.getInt("player_height"));
    }
}

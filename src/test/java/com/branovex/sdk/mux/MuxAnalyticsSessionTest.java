/*
 * Tests how MuxAnalyticsSession turns a start call, player state changes, seeks, ad breaks and
 * errors into MuxStats beacons that reach the local collector. Each test drives the session
 * through its Internal methods and the controller's state, then ends the view with the MuxTestBase
 * helpers and compares the ordered event names or single beacon fields. Together, the expected
 * lists fix the session's rules: which transition sends which event, when a seek replaces a
 * rebuffer, how ad events take over from content events, and when a view survives a stop or a
 * controller change.
 */
package com.branovex.sdk.mux;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.os.Bundle;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerListener;
import com.branovex.android.player.StreamingEventListener;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.google.android.exoplayer2.C;
import com.mux.stats.sdk.core.model.CustomerData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class MuxAnalyticsSessionTest extends MuxTestBase {

    /**
     * Opens and closes a whole view per call and returns its first beacon, the PlayerReadyEvent.
     * This lets one test compare several start configurations in sequence.
     */
    private JSONObject ready(CustomerData data, double durationSeconds) throws Exception {
        AnalyticsMetaData meta = metaData(data);
        meta.durationSeconds = durationSeconds;
        session.startInternal(controller, meta);
        return release().get(0);
    }

    @Test
    public void startSendsPlayerReadyWithTheVideoData() throws Exception {
        // The controller duration is divided by a million to get video_duration, so 90_000_000 is
        // reported as "90", the same unit as durationSeconds.
        controller.setDuration(90_000_000L);
        AnalyticsMetaData meta = metaData(new CustomerData());
        meta.live = true;
        session.startInternal(controller, meta);
        JSONObject ready = release().get(0);
        assertEquals("PlayerReadyEvent", ready.getString("event"));
        assertEquals("true", ready.getString("video_is_live"));
        assertEquals("asset-1", ready.getString("video_id"));
        assertEquals("90", ready.getString("video_duration"));
        assertEquals(controller.getPath(), ready.getString("video_source_url"));
        // The default path ends in .m3u8 followed by "?token=1", so the query string does not hide
        // the HLS extension.
        assertEquals("HLS", ready.getString("video_stream_type"));
        assertEquals("plugin-key", ready.getString("environment_key"));
        assertEquals("branovex-android-mux", ready.getString("plugin_name"));
    }

    @Test
    public void bundleEnvironmentKeyWinsAndAViewStartsWithoutAnyKey() throws Exception {
        CustomerData data = new CustomerData();
        data.getCustomerPlayerData().setEnvironmentKey("bundle-key");
        // A key set in the customer data bundle replaces the plug-in's "plugin-key".
        assertEquals("bundle-key", ready(data, 0).getString("environment_key"));
        // Registers a plug-in with a null key and builds a new controller and session. The view
        // still starts, and its beacons simply carry no environment_key.
        register(null, false);
        assertFalse(ready(new CustomerData(), 0).has("environment_key"));
    }

    @Test
    public void durationComesFromBundleThenMetadataThenController() throws Exception {
        CustomerData data = new CustomerData();
        data.getCustomerVideoData().setVideoDuration(7L);
        controller.setDuration(90_000_000L);
        // Precedence, traced: the bundle's 7 beats metadata 12, metadata 12 beats the controller's
        // 90, and a durationSeconds of 0 falls through to the controller.
        assertEquals("7", ready(data, 12).getString("video_duration"));
        assertEquals("12", ready(new CustomerData(), 12).getString("video_duration"));
        assertEquals("90", ready(new CustomerData(), 0).getString("video_duration"));
        // A negative controller duration, when nothing else supplies one, leaves video_duration
        // out entirely rather than sending -1.
        controller.setDuration(-1L);
        assertFalse(ready(new CustomerData(), 0).has("video_duration"));
    }

    @Test
    public void streamTypeComesFromThePath() throws Exception {
        // Extensions match regardless of case ("a.MP4" gives MP4), and an extension that is not
        // known gives "Unknown".
        String[][] cases = {{"a.mpd", "DASH"}, {"a.ism", "SmoothStreaming"}, {"a.MP4", "MP4"}, {"a.avi", "Unknown"}};
        for (String[] c : cases) {
            controller.setPath("https://cdn.example.com/" + c[0]);
            assertEquals(c[1], ready(new CustomerData(), 0).getString("video_stream_type"));
        }
    }

    @Test
    public void aSecondControllerThrowsUntilDetachThenTheViewReattaches() throws Exception {
        start();
        PlayerController other = newController("https://cdn.example.com/b.mpd");
        // A session already bound to one controller refuses a second controller until it is
        // detached.
        assertThrows(IllegalStateException.class, () -> session.startInternal(other, metaData(new CustomerData())));
        session.detachFromControllerInternal();
        // This state is set on the detached first controller. It adds no event, because the
        // expected list below holds only the two events from the second controller.
        states(PLAYING);
        session.startInternal(other, metaData(new CustomerData()));
        other.setPlayerState(PLAYING);
        assertEquals(asList("PlayEvent", "PlayingEvent"), events());
        // The last beacon has the same view_id as the first, so the view carries over to the new
        // controller rather than starting again.
        assertEquals(beacons.get(0).getString("view_id"), last().getString("view_id"));
    }

    @Test
    public void playerStatesBecomePlaybackEvents() throws Exception {
        PlayerConfig config = new PlayerConfig();
        // With autoPlay on, the Preparing and Buffering states already count as the play: the five
        // states give one PlayEvent, then PlayingEvent, then a rebuffer start and end pair around
        // PlayingEvent.
        config.autoPlay = true;
        controller.open(config);
        start();
        states(PREPARING, BUFFERING, PLAYING, BUFFERING, PLAYING);
        session.seekStartInternal(30_000_000L);
        // Buffering during a seek sends a second SeekingEvent instead of a rebuffer.
        states(BUFFERING);
        // A state reported straight to the session closes the seek with SeekedEvent followed by
        // PlayingEvent.
        session.reportPlayerStateInternal(PLAYING);
        // Finished after Pausing sends another PauseEvent before EndedEvent, so the paused view
        // shows two PauseEvents.
        states(PAUSING, FINISHED);
        assertEquals(asList("PlayEvent", "PlayingEvent", "RebufferStartEvent", "RebufferEndEvent", "PlayingEvent",
                "SeekingEvent", "SeekingEvent", "SeekedEvent", "PlayingEvent", "PauseEvent", "PauseEvent", "EndedEvent"), events());
        // Index 7 is the SeekingEvent sent for Buffering. Its playhead is the seek target,
        // 30_000_000 divided by 1000, which gives 30000.
        assertEquals(30000, beacons.get(7).getLong("player_playhead_time"));
    }

    @Test
    public void pauseNeedsAPlayAndFinishedStartsOver() throws Exception {
        start();
        // Pausing before any play sends nothing. Finished sends PauseEvent then EndedEvent. The
        // Buffering that follows counts as a new play, so PlayEvent repeats.
        states(PREPARING, PAUSING, PLAYING, FINISHED, BUFFERING, PLAYING);
        assertEquals(asList("PlayEvent", "PlayingEvent", "PauseEvent", "EndedEvent", "PlayEvent", "PlayingEvent"), events());
    }

    @Test
    public void aSeekWinsOverARebuffer() throws Exception {
        start();
        states(BUFFERING, PLAYING, BUFFERING);
        session.seekStartInternal(0);
        // No RebufferEndEvent appears: the rebuffer open when the seek began is dropped, and the
        // seek's Buffering and Playing become SeekingEvent, SeekedEvent and PlayingEvent.
        states(BUFFERING, PLAYING);
        assertEquals(asList("PlayEvent", "PlayingEvent", "RebufferStartEvent", "SeekingEvent", "SeekingEvent", "SeekedEvent", "PlayingEvent"), events());
    }

    @Test
    public void anAdBreakPausesContentAndIsFlushedAtItsEnd() throws Exception {
        start();
        states(PLAYING);
        Ad ad = new Ad();
        ad.adTagUri = Uri.parse("https://ads.example.com/vast.xml");
        ad.adAssetUri = Uri.parse("https://adcdn.example.com/ad.mp4");
        // An ad break during content first sends PauseEvent for the content, then the break and ad
        // start events.
        session.adStartInternal(ad);
        session.adStopInternal();
        // The view is not released, so the test waits for the 11 beacons directly. The ad stop
        // puts content back with PlayEvent and PlayingEvent.
        List<JSONObject> flushed = collector.await(11, 5000);
        assertEquals(asList("PlayerReadyEvent", "PlayEvent", "PlayingEvent", "PauseEvent", "AdBreakStartEvent", "AdPlayEvent", "AdPlayingEvent",
                "AdEndedEvent", "AdBreakEndEvent", "PlayEvent", "PlayingEvent"), names(flushed));
        // This ad has no position set, and its AdPlayEvent carries view_preroll hostnames taken
        // from the tag and asset URIs.
        assertEquals("ads.example.com", flushed.get(5).getString("view_preroll_ad_tag_hostname"));
        assertEquals("adcdn.example.com", flushed.get(5).getString("view_preroll_ad_asset_hostname"));
    }

    @Test
    public void whileAnAdPlaysAdEventsReplaceContentOnesAndRequestsAreNotReported() throws Exception {
        start();
        // The ad interface reports an ad in progress, so the player states that follow are sent as
        // ad events.
        controller.setAdInterface(() -> true);
        Ad midRoll = new Ad();
        midRoll.position = 30;
        midRoll.adTagUri = Uri.parse("https://ads.example.com/vast.xml");
        session.adStartInternal(midRoll);
        // Nothing was playing before the break, so no content PauseEvent precedes it. Playing
        // gives PlayEvent and AdPlayingEvent, and Pausing gives AdPauseEvent.
        states(PLAYING, PAUSING);
        for (StreamingEventListener l : controller.getStreamingEventListeners()) {
            // This load completes while an ad plays, so it produces no request event, as the
            // expected list below shows.
            l.onLoadCompleted(spec("https://adcdn.example.com/ad.mp4"), C.DATA_TYPE_MEDIA, 0, 0, null, 0, 5000, 0, 100, 10, 1, 1, Collections.emptyMap());
        }
        assertEquals(asList("AdBreakStartEvent", "AdPlayEvent", "PlayEvent", "AdPlayingEvent", "AdPauseEvent"), events());
        // Position 30 marks a mid-roll, so no preroll hostname is set even though a tag URI is
        // present.
        assertFalse(beacon("AdPlayEvent").has("view_preroll_ad_tag_hostname"));
    }

    @Test
    public void errorsCarryNumericCodesAndPlayerErrorsTheirData() throws Exception {
        start();
        session.sendErrorInternal("404", "not found", 1);
        // A code string that is not numeric is sent as error_code -1, as the codes array below
        // shows.
        session.sendErrorInternal("E_NET", "no network", 1);
        Bundle data = new Bundle();
        data.putString("url", "u");
        for (PlayerListener l : controller.getPlayerListeners()) {
            // This player error produces no beacon: only three error beacons follow the two sent
            // errors, carrying codes 8 and 9.
            l.onError(new BranovexPlayerException(7, 1, "dropped", data));
            l.onError(new BranovexPlayerException(8, 2, "decoder", data));
            l.onFatalErrorOccurred(new BranovexPlayerException(9, 0, "fatal", data));
        }
        assertEquals(asList("ErrorEvent", "ErrorEvent", "InternalErrorEvent", "InternalErrorEvent"), events());
        int[] codes = {404, -1, 8, 9};
        for (int i = 0; i < codes.length; i++) {
            // Beacon 0 is the PlayerReadyEvent, so the error beacons are at indices 1 to 4.
            assertEquals(codes[i], beacons.get(i + 1).getInt("error_code"));
        }
        // A player error's message is its text, then "branovex-error-data:", then the exception's
        // Bundle written as JSON.
        assertEquals("decoder branovex-error-data:{\"url\":\"u\"}", beacons.get(3).getString("error_message"));
    }

    @Test
    public void stopEndsTheViewUnlessItIsKeptForTheNextController() throws Exception {
        start();
        session.stopInternal();
        // Without keep-in-background, a stop ends the view at once, so received() rather than
        // release() collects the ViewEndEvent.
        assertEquals(asList("PlayerReadyEvent", "ViewEndEvent"), names(received()));
        // With keepSessionInBackground set to true, the stop only sends PauseEvent and EndedEvent,
        // and the same view goes on when the next controller starts.
        register("plugin-key", true);
        start();
        session.stopInternal();
        PlayerController next = newController("https://cdn.example.com/next.mpd");
        session.startInternal(next, metaData(new CustomerData()));
        next.setPlayerState(PLAYING);
        assertEquals(asList("PauseEvent", "EndedEvent", "PlayEvent", "PlayingEvent"), events());
    }
}

/*
 * Plays one complete view the way a host app would. It initializes the SDK, registers MuxPlugin
 * with a key, builds a controller with a 640x360 view, opens it with autoPlay, and starts the
 * session with metadata that sends beacons to the local collector. It then drives play, a seek,
 * two segment loads, a pre-roll ad break, a pause, an error and the finish, and releases the view.
 * It asserts nothing; it waits for the beacons and prints chosen fields, so its output shows which
 * fields each event carries.
 */
package com.branovex.sdk.mux;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.adverts.Ad;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.StreamingEventListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.mux.stats.collector.MuxCollector;
import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.model.CustomerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Does the host's part once, as an app with the player SDK would, and prints the beacons that reach
 * the collector stand-in. Run: mvn -q test -Dtest=MuxPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class MuxPluginExample {

    @Test
    public void playOneView() throws Exception {
        MuxCollector collector = new MuxCollector();
        Application app = RuntimeEnvironment.getApplication();
        PlayerSDK.init(app);
        // Registered before the controller is built, so getComponent below finds a
        // MuxAnalyticsSession for this controller.
        PlayerSDK.register(new MuxPlugin("example-env-key"));

        PlayerController controller = new PlayerController(app);
        controller.setPath("https://cdn.example.com/show/master.m3u8");
        controller.setDuration(90_000_000L);
        View view = new View(app);
        // The laid-out size is what the beacons report as player_width and player_height.
        view.layout(0, 0, 640, 360);
        controller.setPlayerView(() -> view);
        PlayerConfig config = new PlayerConfig();
        config.autoPlay = true;
        controller.open(config);

        CustomerData customerData = new CustomerData();
        customerData.getCustomerVideoData().setVideoTitle("Example show");
        CustomOptions options = new CustomOptions();
        // Points the beacons at the local collector instead of the default domain.
        options.setBeaconCollectionDomain(collector.domain());
        // Not live, with asset id "example-asset". The null last argument makes createMetadata
        // build new metadata rather than fill an existing one.
        AnalyticsMetaData metaData = MuxPlugin.createMetadata(false, "example-asset", customerData, options, null);
        MuxAnalyticsSession session = controller.getComponent(MuxAnalyticsSession.class);
        session.startInternal(controller, metaData);

        controller.setPlayerState(PlayerController.State.Preparing);
        controller.setPlayerState(PlayerController.State.Buffering);
        controller.setPlayerState(PlayerController.State.Playing);
        // The position is set before the seek, so beacons before the seek show 10 s. The seek
        // target, 30_000_000, is then matched by the position set after buffering.
        controller.setPosition(10_000_000L);
        session.seekStartInternal(30_000_000L);
        controller.setPlayerState(PlayerController.State.Buffering);
        controller.setPosition(30_000_000L);
        controller.setPlayerState(PlayerController.State.Playing);
        for (StreamingEventListener loads : controller.getStreamingEventListeners()) {
            // Track type -1 with the manifest data type gives a "manifest" request. The segment,
            // with track type 0, is reported as a video load covering 30000 to 34000 of media.
            loads.onLoadCompleted(new DataSpec(Uri.parse("https://cdn.example.com/show/master.m3u8")), C.DATA_TYPE_MANIFEST, -1, 0, null,
                    -1, -1, 0, 2048, 35, 1, 3, Collections.emptyMap());
            loads.onLoadCompleted(new DataSpec(Uri.parse("https://cdn.example.com/show/720p/seg7.ts")), C.DATA_TYPE_MEDIA, 0, 0,
                    new Format(1280, 720), 30000, 34000, 0, 512000, 120, 1, 3, Collections.emptyMap());
        }
        Ad preRoll = new Ad();
        preRoll.adTagUri = Uri.parse("https://ads.example.com/vast.xml");
        preRoll.adAssetUri = Uri.parse("https://adcdn.example.com/spot.mp4");
        // The ad has no position, so like the ad in the session test it is reported as a pre-roll,
        // with hostnames from both URIs.
        session.adStartInternal(preRoll);
        session.adStopInternal();
        controller.setPlayerState(PlayerController.State.Pausing);
        // The numeric string "404" is sent as error_code 404.
        session.sendErrorInternal("404", "Segment not found", 2);
        controller.setPlayerState(PlayerController.State.Finished);
        session.releaseInternal();

        // 22 is how many beacons this script produces. await returns what has arrived if they are
        // not all in within 5 seconds.
        collector.await(22, 5000);
        collector.print("player_playhead_time", "video_stream_type", "request_type", "request_url",
                "view_preroll_ad_tag_hostname", "error_code");
        // This class does not extend MuxTestBase, so it stops the collector itself.
        collector.stop();
    }
}

/*
 * Shared Robolectric setup for the plug-in tests. Before each test it initializes the player SDK,
 * starts a local MuxCollector, and registers MuxPlugin with "plugin-key" and no background keep.
 * It also builds a controller whose MuxAnalyticsSession component is the session under test.
 * Helpers start views, push player states, release views and gather the collector's beacons in
 * arrival order, and beacons keeps growing across views within one test, so its indices count from
 * the test's first beacon. After each test the current session is released and the collector
 * stopped.
 */
package com.branovex.sdk.mux;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.player.PlayerController;
import com.mux.stats.collector.MuxCollector;
import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.model.CustomerData;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Does the host's part for the tests: a registered plug-in, a controller, and the collector. */
@RunWith(RobolectricTestRunner.class)
public abstract class MuxTestBase {
    static final PlayerController.State PREPARING = PlayerController.State.Preparing;
    static final PlayerController.State BUFFERING = PlayerController.State.Buffering;
    static final PlayerController.State PLAYING = PlayerController.State.Playing;
    static final PlayerController.State PAUSING = PlayerController.State.Pausing;
    static final PlayerController.State FINISHED = PlayerController.State.Finished;

    Application app;
    MuxCollector collector;
    PlayerController controller;
    MuxAnalyticsSession session;
    /**
     * Replaced by the collector's full list on each wait, never cleared during a test.
     */
    List<JSONObject> beacons = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        collector = new MuxCollector();
        PlayerSDK.init(app);
        register("plugin-key", false);
    }

    @After
    public void stopHost() {
        if (session != null) {
            session.releaseInternal();
        }
        collector.stop();
    }

    /** Registers the plug-in and makes a controller with a laid-out 640x360 view. */
    void register(String key, boolean keepSessionInBackground) {
        // Each call replaces controller and session. Sessions from earlier calls stay open until
        // released, which lets a test hold two views at once.
        PlayerSDK.register(new MuxPlugin(key, keepSessionInBackground));
        // The query string is part of the path, and stream type detection still reads it as HLS.
        controller = newController("https://cdn.example.com/live/stream.m3u8?token=1");
        session = controller.getComponent(MuxAnalyticsSession.class);
    }

    PlayerController newController(String path) {
        PlayerController c = new PlayerController(app);
        c.setPath(path);
        View view = new View(app);
        // Laid out at 640x360, which beacons report as the player size under the default display.
        view.layout(0, 0, 640, 360);
        c.setPlayerView(() -> view);
        return c;
    }

    AnalyticsMetaData metaData(CustomerData data) {
        CustomOptions options = new CustomOptions();
        options.setBeaconCollectionDomain(collector.domain());
        // Not live, asset id "asset-1", with null existing metadata so new metadata is built each
        // call.
        return MuxPlugin.createMetadata(false, "asset-1", data, options, null);
    }

    void start() {
        session.startInternal(controller, metaData(new CustomerData()));
    }

    void states(PlayerController.State... states) {
        for (PlayerController.State s : states) {
            controller.setPlayerState(s);
        }
    }

    static DataSpec spec(String url) {
        return new DataSpec(Uri.parse(url));
    }

    /** Releases the view and returns the beacons that arrive, up to the view's end. */
    List<JSONObject> release() throws InterruptedException {
        // Only beacons that arrive after this point are returned, so earlier views in the same
        // test are not included.
        int from = beacons.size();
        session.releaseInternal();
        return received().subList(from, beacons.size());
    }

    List<JSONObject> received() throws InterruptedException {
        int before;
        do {
            before = beacons.size();
            // Each pass asks for at least one more beacon within 5 seconds, and the list may come
            // back longer.
            beacons = collector.await(before + 1, 5000);
        } while (beacons.size() > before && !"ViewEndEvent".equals(last().optString("event")));
        return beacons;
    }

    JSONObject last() {
        return beacons.get(beacons.size() - 1);
    }

    /** The beacons' event names in order, PlayerReadyEvent and ViewEndEvent left out. */
    List<String> events() throws InterruptedException {
        // release() ends the current view before the names are read.
        List<String> names = names(release());
        // List.remove(Object) drops only the first match, so a second view's PlayerReadyEvent in
        // the same list would remain.
        names.remove("PlayerReadyEvent");
        names.remove("ViewEndEvent");
        return names;
    }

    static List<String> names(List<JSONObject> list) {
        List<String> names = new ArrayList<>();
        for (JSONObject b : list) {
            names.add(b.optString("event"));
        }
        return names;
    }

    /**
     * Returns the first beacon with this event among all beacons received in the test, and fails
     * with the full list if there is none.
     */
    JSONObject beacon(String event) {
        for (JSONObject b : beacons) {
            if (event.equals(b.optString("event"))) {
                return b;
            }
        }
        throw new AssertionError("no " + event + " in " + beacons);
    }
}

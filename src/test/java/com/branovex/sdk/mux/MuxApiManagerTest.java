/*
 * Tests MuxApiManager's reference counting across views: MuxNetworkApi and MuxDevice are installed
 * in MuxStats while any view is open and removed when the last one is released, and an extra stop
 * only logs. A second test shows that a failed HTTP delivery shows up as a MuxNetworkApi log
 * entry, not as an exception in the caller.
 */
package com.branovex.sdk.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mux.stats.sdk.muxstats.MuxStats;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MuxApiManagerTest extends MuxTestBase {

    @Test
    public void theLastViewShutsTheApiDownAndAnExtraStopOnlyWarns() throws Exception {
        start();
        MuxAnalyticsSession first = session;
        // A second registration gives a new controller and session, so two views are open at once.
        register("plugin-key", false);
        start();
        // Releasing one of two views leaves the installed API in place.
        first.releaseInternal();
        assertTrue(MuxStats.getHostNetworkApi() instanceof MuxNetworkApi);
        session.releaseInternal();
        assertNull(MuxStats.getHostNetworkApi());
        assertNull(MuxStats.getHostDevice());
        assertEquals(4, collector.await(4, 5000).size()); // the shut-down API still sends the last view's end

        // There are no sessions left, so this call only logs the warning checked below.
        MuxApiManager.getInstance().onSessionStopped();
        assertEquals("Calling stopSession without any current session", ShadowLog.getLogsForTag("MuxApiManager").get(0).msg);
        // A new view after a full shutdown installs a fresh MuxNetworkApi.
        start();
        assertTrue(MuxStats.getHostNetworkApi() instanceof MuxNetworkApi);
    }

    @Test
    public void aFailedDeliveryIsLoggedNotThrown() throws Exception {
        // With the collector stopped before the view starts, every beacon POST fails.
        collector.stop();
        start();
        session.releaseInternal();
        // Delivery runs on the network API's own thread, so the log is polled up to 100 times at
        // 50 ms, about 5 seconds, before the assertion.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("MuxNetworkApi").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("MuxNetworkApi").get(0).msg.contains("failed"));
    }
}

/*
 * Tests MuxPlugin's public surface: its id, a fresh session for each controller that carries the
 * registered key and background flag, and createMetadata. createMetadata packs customer data and
 * custom options into the metadata's extra Bundle, and customerDataFromBundle and
 * customOptionsFromBundle unpack them again. It also covers the older createMetadata overload, the
 * reuse of existing metadata, and the failure on null customer data.
 */
package com.branovex.sdk.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branovex.analytics.AnalyticsMetaData;
import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.model.CustomData;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.core.model.CustomerViewData;

import org.junit.Test;

import java.util.Arrays;

public class MuxPluginTest extends MuxTestBase {

    @Test
    public void registeredPluginGivesEachControllerASessionWithItsKeyAndFlag() throws Exception {
        assertEquals("mux", new MuxPlugin().getId());
        // first is the session made in setup. Registering again builds a new controller whose
        // session is a different object.
        MuxAnalyticsSession first = session;
        register("registered-key", true);
        assertNotSame(first, session);
        start();
        // With keepSessionInBackground true, a stop sends PauseEvent and EndedEvent, not
        // ViewEndEvent.
        session.stopInternal();
        assertEquals(Arrays.asList("PauseEvent", "EndedEvent"), events());
        // No key was set in the customer data, so the registered plug-in's key is used.
        assertEquals("registered-key", beacons.get(0).optString("environment_key"));
    }

    @Test
    public void metadataCarriesCustomerDataAndOptionsBothWays() {
        CustomerData data = new CustomerData();
        // A flat key on CustomerData itself plus one value in each nested object. All five come
        // back from the bundle below.
        data.put("flat", "f");
        data.getCustomerVideoData().setVideoTitle("Title");
        data.getCustomerPlayerData().setEnvironmentKey("bundle-key");
        data.getCustomerViewData().put("view_x", "v");
        data.getCustomData().put("custom_1", "c");
        CustomOptions options = new CustomOptions();
        options.setBeaconCollectionDomain("collector.example.com");
        AnalyticsMetaData meta = MuxPlugin.createMetadata(true, "a", data, options, null);

        CustomerData back = MuxPlugin.customerDataFromBundle(meta.extra.getBundle(MuxPlugin.EXTRA_MUX_CUSTOMER_DATA));
        assertEquals("f", back.get("flat"));
        assertEquals("Title", back.getCustomerVideoData().get("video_title"));
        assertEquals("bundle-key", back.getCustomerPlayerData().getEnvironmentKey());
        assertEquals("v", back.getCustomerViewData().get("view_x"));
        assertEquals("c", back.getCustomData().get("custom_1"));
        assertEquals("collector.example.com", MuxPlugin.customOptionsFromBundle(meta.extra.getBundle(MuxPlugin.EXTRA_MUX_CUSTOM_OPTIONS)).getBeaconCollectionDomain());

        CustomerVideoData video = new CustomerVideoData();
        video.setVideoId("old-form");
        // The overload taking CustomerVideoData and CustomerViewData is stored under the same
        // bundle key. Video data survives, and player data comes back with no keys.
        Bundle old = MuxPlugin.createMetadata(false, "b", video, null, new CustomerViewData()).extra.getBundle(MuxPlugin.EXTRA_MUX_CUSTOMER_DATA);
        back = MuxPlugin.customerDataFromBundle(old);
        assertEquals("old-form", back.getCustomerVideoData().get("video_id"));
        assertEquals(0, back.getCustomerPlayerData().keys().length());
    }

    @Test
    public void existingMetadataKeepsItsLiveFlagAndAssetAndNullCustomerDataThrows() {
        AnalyticsMetaData existing = new AnalyticsMetaData(true, "kept");
        existing.extra.putBundle(MuxPlugin.EXTRA_MUX_CUSTOM_OPTIONS, new Bundle());
        // When existing metadata is passed, that same object is returned: its live flag true and
        // asset "kept" win over false and "other", and bundles it already held stay.
        AnalyticsMetaData meta = MuxPlugin.createMetadata(false, "other", new CustomerData(), null, existing);
        assertEquals(existing, meta);
        assertTrue(meta.live);
        assertEquals("kept", meta.assetId);
        assertTrue(meta.extra.containsKey(MuxPlugin.EXTRA_MUX_CUSTOM_OPTIONS));
        // The cast selects the CustomerData overload, and a null argument there throws
        // NullPointerException.
        assertThrows(NullPointerException.class, () -> MuxPlugin.createMetadata(false, "a", (CustomerData) null, null, null));
    }
}

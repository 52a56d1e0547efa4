/*
 * Registers a controller-side plugin carrying an environment key and a background-session flag,
 * and converts Mux customer data and custom options to and from Android Bundles stored in
 * AnalyticsMetaData extras. createMetadata turns CustomerData into one bundle that holds its own
 * string entries beside four sub-bundles, one per data group. customerDataFromBundle reverses this
 * by rebuilding each group whose key is present, then copying the remaining string entries into
 * the top-level CustomerData. Custom options travel as a bundle holding only the beacon collection
 * domain. Only String values survive the round trip, because non-string entries are skipped when
 * reading back.
 */
package com.branovex.sdk.mux;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.analytics.AnalyticsMetaData;
import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.logutils.Log;
import com.mux.stats.sdk.core.CustomOptions;
import com.mux.stats.sdk.core.model.BaseQueryData;
import com.mux.stats.sdk.core.model.CustomData;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.core.model.CustomerViewData;

import java.util.Objects;

import org.json.JSONArray;

/**
 * This plugin enables sending video analytics information to Mux.
 */
public class MuxPlugin extends Plugin {
    /**
     * Log tag for this plugin's messages.
     */
    private static final String TAG = "MuxPlugin";

    /**
     * Key of the bundle in the {@link AnalyticsMetaData} extras that holds the Mux customer data.
     */
    static final String EXTRA_MUX_CUSTOMER_DATA = "EXTRA_MUX_CUSTOMER_DATA";

    /**
     * Key of the bundle in the {@link AnalyticsMetaData} extras that holds the Mux custom options.
     */
    static final String EXTRA_MUX_CUSTOM_OPTIONS = "EXTRA_MUX_CUSTOM_OPTIONS";

    /**
     * These sub-bundle keys share the top-level bundle with CustomerData's own string keys; the
     * sub-bundles are put after those strings, so they replace any string stored under the same
     * name.
     */
    private static final String EXTRA_MUX_CUSTOMER_VIDEO_DATA = "EXTRA_MUX_CUSTOMER_VIDEO_DATA";
    private static final String EXTRA_MUX_CUSTOMER_PLAYER_DATA = "EXTRA_MUX_CUSTOMER_PLAYER_DATA";
    private static final String EXTRA_MUX_CUSTOMER_VIEW_DATA = "EXTRA_MUX_CUSTOMER_VIEW_DATA";
    private static final String EXTRA_MUX_CUSTOM_DATA = "EXTRA_MUX_CUSTOM_DATA";

    /**
     * The only custom option carried through bundles.
     */
    private static final String CUSTOM_OPTIONS_BEACON_DOMAIN = "CustomOptions_beaconDomain";
    /**
     * May be null; it is stored unchanged and only read in register().
     */
    private final String environmentKey;
    private final boolean keepSessionInBackground;

    /**
     * No environment key, and the session is not kept in background.
     */
    public MuxPlugin() {
        this(null);
    }

    public MuxPlugin(@Nullable String environmentKey) {
        this(environmentKey, false);
    }

    /**
     * Creates a new plugin using the specified environment key to collect
     * analytics data.
     *
     * @param environmentKey             the environment key
     * @param keepSessionInBackground if {@code true} keep the session alive when
     *                                your application goes to background.
     */
    public MuxPlugin(@Nullable String environmentKey, boolean keepSessionInBackground) {
        this.environmentKey = environmentKey;
        this.keepSessionInBackground = keepSessionInBackground;
    }

    @Override
    protected void register() {
        Log.i(TAG, "Mux Plugin registered");
        // The fields are read only here, so they must be set at construction; later changes cannot
        // reach the registered controller plugin.
        PlayerSDK.register(new MuxControllerPlugin(environmentKey, keepSessionInBackground));
    }

    @NonNull
    @Override
    public String getId() {
        return "mux";
    }

    @Deprecated
    public static AnalyticsMetaData createMetadata(boolean live, @NonNull String assetId, @Nullable CustomerVideoData customerVideoData, @Nullable CustomerPlayerData customerPlayerData, @Nullable CustomerViewData customerViewData) {
        CustomerData customerData = new CustomerData();
        customerData.setCustomerVideoData(customerVideoData);
        customerData.setCustomerPlayerData(customerPlayerData);
        customerData.setCustomerViewData(customerViewData);

        return createMetadata(live, assetId, customerData, null, null);
    }

    /**
     * Creates an analytics metadata instance carrying the given Mux customer data and options.
     *
     * @param live              if {@code true}, the asset is a live stream
     * @param assetId           the asset identifier
     * @param customerData      the mux specific customer data
     * @param customOptions     optional mux custom options
     * @param analyticsMetaData optional existing metadata to extend; a new one is created if {@code null}
     * @return the {@code AnalyticsMetaData} instance
     */
    public static AnalyticsMetaData createMetadata(boolean live, @NonNull String assetId, @NonNull CustomerData customerData, @Nullable CustomOptions customOptions, @Nullable AnalyticsMetaData analyticsMetaData) {
        // Throws NullPointerException here, so the null branch of customerDataToBundle is never
        // reached from this method.
        Objects.requireNonNull(customerData, "CustomerData must not be null");
        // When existing metadata is passed, live and assetId are ignored.
        if (analyticsMetaData == null) {
            analyticsMetaData = new AnalyticsMetaData(live, assetId);
        }
        // Replaces any customer data bundle already stored under this key.
        analyticsMetaData.extra.putBundle(EXTRA_MUX_CUSTOMER_DATA, customerDataToBundle(customerData));
        // A null customOptions leaves any options bundle already in the extras untouched.
        if (customOptions != null) {
            analyticsMetaData.extra.putBundle(EXTRA_MUX_CUSTOM_OPTIONS, customOptionsToBundle(customOptions));
        }
        return analyticsMetaData;
    }

    @NonNull
    static Bundle toBundle(@Nullable BaseQueryData from) {
        Bundle b = new Bundle();

        if (from != null) {
            JSONArray keys = from.keys();
            for (int i = 0; i < keys.length(); i++) {
                // Null entries in the key array are skipped; the cast assumes all other entries
                // are Strings.
                String key = (String) keys.opt(i);
                if (key != null) {
                    // A missing value is stored as a null string under its key.
                    String value = from.get(key);
                    b.putString(key, value);
                }
            }
        }
        return b;
    }

    /**
     * Copies only String values, so the nested sub-bundles are ignored when this is applied to the
     * top-level bundle.
     */
    private static void fillQueryDataWithBundle(@NonNull BaseQueryData to, @Nullable Bundle b) {
        if (b != null) {
            for (String key : b.keySet()) {
                Object value = b.get(key);
                if (value instanceof String) {
                    to.put(key, (String) value);
                }
            }
        }
    }

    @Nullable
    static Bundle customerDataToBundle(@Nullable CustomerData from) {
        if (from == null) {
            return null;
        } else {
            Bundle b = toBundle(from);

            // Each group gets a bundle even when it is null in the source. For example, a
            // CustomerData with no view data stores an empty view bundle, so reading it back
            // yields an empty CustomerViewData instead of null.
            b.putBundle(EXTRA_MUX_CUSTOMER_VIEW_DATA, toBundle(from.getCustomerViewData()));
            b.putBundle(EXTRA_MUX_CUSTOMER_PLAYER_DATA, toBundle(from.getCustomerPlayerData()));
            b.putBundle(EXTRA_MUX_CUSTOMER_VIDEO_DATA, toBundle(from.getCustomerVideoData()));
            b.putBundle(EXTRA_MUX_CUSTOM_DATA, toBundle(from.getCustomData()));

            return b;
        }
    }

    @NonNull
    static CustomerData customerDataFromBundle(@Nullable Bundle b) {
        CustomerData data = new CustomerData();
        if (b == null) {
            return data;
        } else {
            // Groups are rebuilt only when their key exists, so a bundle lacking a key leaves that
            // group unset on the result.
            if (b.containsKey(EXTRA_MUX_CUSTOMER_VIEW_DATA)) {
                CustomerViewData viewData = new CustomerViewData();
                Bundle viewDataBundle = b.getBundle(EXTRA_MUX_CUSTOMER_VIEW_DATA);
                fillQueryDataWithBundle(viewData, viewDataBundle);
                data.setCustomerViewData(viewData);
            }
            if (b.containsKey(EXTRA_MUX_CUSTOMER_PLAYER_DATA)) {
                CustomerPlayerData playerData = new CustomerPlayerData();
                Bundle playerDataBundle = b.getBundle(EXTRA_MUX_CUSTOMER_PLAYER_DATA);
                fillQueryDataWithBundle(playerData, playerDataBundle);
                data.setCustomerPlayerData(playerData);
            }
            if (b.containsKey(EXTRA_MUX_CUSTOMER_VIDEO_DATA)) {
                CustomerVideoData videoData = new CustomerVideoData();
                Bundle videoDataBundle = b.getBundle(EXTRA_MUX_CUSTOMER_VIDEO_DATA);
                fillQueryDataWithBundle(videoData, videoDataBundle);
                data.setCustomerVideoData(videoData);
            }
            if (b.containsKey(EXTRA_MUX_CUSTOM_DATA)) {
                CustomData customData = new CustomData();
                Bundle customDataBundle = b.getBundle(EXTRA_MUX_CUSTOM_DATA);
                fillQueryDataWithBundle(customData, customDataBundle);
                data.setCustomData(customData);
            }
            // The top-level strings are copied after the groups; the Bundle-valued group entries
            // are skipped by the String check.
            fillQueryDataWithBundle(data, b);
            return data;
        }
    }

    @Nullable
    static Bundle customOptionsToBundle(@Nullable CustomOptions from) {
        if (from == null) {
            return null;
        } else {
            Bundle b = new Bundle();

            // A null domain is still stored under the key, so on reading back containsKey is true
            // and the setter receives null.
            b.putString(CUSTOM_OPTIONS_BEACON_DOMAIN, from.getBeaconCollectionDomain());

            return b;
        }
    }

    @NonNull
    static CustomOptions customOptionsFromBundle(@Nullable Bundle from) {
        // With a null bundle or a missing key, the options keep their defaults.
        CustomOptions options = new CustomOptions();
        if (from == null) {
            return options;
        } else {
            if (from.containsKey(CUSTOM_OPTIONS_BEACON_DOMAIN)) {
                options.setBeaconCollectionDomain(from.getString(CUSTOM_OPTIONS_BEACON_DOMAIN));
            }
            return options;
        }
    }

}

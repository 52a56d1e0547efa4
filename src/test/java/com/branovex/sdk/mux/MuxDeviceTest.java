/*
 * Tests MuxDevice, the device and app description MuxStats uses, in three ways: MuxStats log calls
 * are mapped to Android log levels under the tag they were given, the device, OS and app fields
 * appear in every beacon, and the network type follows the active network's transports. It also
 * checks that app name and version fall back to "unknown" when the package manager has no entry
 * for the app.
 */
package com.branovex.sdk.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import com.mux.stats.sdk.muxstats.LogPriority;
import com.mux.stats.sdk.muxstats.MuxStats;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class MuxDeviceTest extends MuxTestBase {

    @Test
    public void beaconsCarryTheInstalledDevice() throws Exception {
        start();
        // The device is reached through MuxStats, so this also shows that start() installed it.
        MuxStats.getHostDevice().outputLog(LogPriority.WARN, "MuxCore", "from Mux");
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("MuxCore").get(0).type);
        JSONObject ready = release().get(0);
        assertEquals("Android", ready.getString("os_family"));
        // The OS version is the release string with the API level in parentheses, in the form
        // "RELEASE (SDK_INT)".
        assertEquals(Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")", ready.getString("os_version"));
        assertEquals(Build.MODEL, ready.getString("device_model"));
        assertEquals(Build.MANUFACTURER, ready.getString("device_manufacturer"));
        assertEquals(app.getPackageName(), ready.getString("app_name"));
        assertEquals("BranovexPlayer", ready.getString("player_software"));
        assertEquals("branovex-android-mux", ready.getString("plugin_name"));
        // The plug-in version is reported as the player software version.
        assertEquals(ready.getString("player_software_version"), ready.getString("plugin_version"));
    }

    @Test
    public void networkTypeFollowsTheActiveNetworksFirstTransport() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(manager);
        // One device object is queried after each change, so the network type is read when asked
        // for, not fixed when the device is created.
        MuxDevice device = MuxDevice.create(app);
        // Each pair resolves to its first listed transport: Ethernet plus WiFi gives "wired", WiFi
        // plus cellular gives "wifi". Bluetooth maps to "other".
        int[][] transports = {{NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_WIFI},
                {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR},
                {NetworkCapabilities.TRANSPORT_CELLULAR}, {NetworkCapabilities.TRANSPORT_BLUETOOTH}};
        String[] types = {"wired", "wifi", "cellular", "other"};
        for (int i = 0; i < types.length; i++) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            for (int transport : transports[i]) {
                shadowOf(capabilities).addTransportType(transport);
            }
            shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
            assertEquals(types[i], device.getNetworkConnectionType());
        }
        // With no capabilities for the active network, the type is null rather than a string.
        shadow.setNetworkCapabilities(manager.getActiveNetwork(), null);
        assertNull(device.getNetworkConnectionType());
    }

    @Test
    public void appIsUnknownWithoutPackageInfo() {
        // Removing the app's own package makes the package info lookup fail, so both name and
        // version fall back to "unknown".
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        MuxDevice device = MuxDevice.create(app);
        assertEquals("unknown", device.getAppName());
        assertEquals("unknown", device.getAppVersion());
    }
}

/*
 * Supplies Mux with device, app and player details and routes Mux logging into the SDK's Log.
 * create reads the Android ID and package info once and keeps them with a weak reference to the
 * context, while Build values are read on each call. Only getNetworkConnectionType uses the
 * context, returning null once it has been collected. Each Mux-prefixed getter delegates to its
 * plain counterpart.
 */
package com.branovex.sdk.mux;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.logutils.Log;
import com.mux.stats.sdk.core.util.MuxLogger;
import com.mux.stats.sdk.muxstats.IDevice;
import com.mux.stats.sdk.muxstats.LogPriority;

import java.lang.ref.WeakReference;

class MuxDevice implements IDevice {
    private static final String TAG = "MuxDevice";
    private static final String CONNECTION_TYPE_CELLULAR = "cellular";
    private static final String CONNECTION_TYPE_WIFI = "wifi";
    private static final String CONNECTION_TYPE_WIRED = "wired";
    private static final String CONNECTION_TYPE_OTHER = "other";
    private static final String PLUGIN_NAME = "branovex-android-mux";

    /**
     * Settings.Secure.ANDROID_ID, read once at creation.
     */
    private final String deviceId;
    private final String appName;
    private final String appVersion;
    /**
     * Weak, so this object, held statically by MuxStats, does not keep the context from being
     * collected.
     */
    private final WeakReference<Context> contextRef;

    private MuxDevice(String deviceId, String appName, String appVersion, Context ctx) {
        this.deviceId = deviceId;
        this.appName = appName;
        this.appVersion = appVersion;
        this.contextRef = new WeakReference<>(ctx);
    }

    /**
     * Suppresses the HardwareIds lint warning raised by the ANDROID_ID read.
     */
    @SuppressLint("HardwareIds")
    static MuxDevice create(@NonNull Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String deviceId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        PackageInfo pi = null;
        // If the package lookup fails it is logged, and both app name and version fall back to
        // "unknown".
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MuxLogger.d(TAG, "Could not get package info");
        }
        String appName, appVers;
        if (pi != null) {
            // The reported app name is the package name, not the user-visible label.
            appName = pi.packageName;
            appVers = pi.versionName;
        } else {
            appName = "unknown";
            appVers = "unknown";
        }
        return new MuxDevice(deviceId, appName, appVers, context);
    }

    @Override
    public String getHardwareArchitecture() {
        return Build.HARDWARE;
    }

    @Override
    public String getOSFamily() {
        return "Android";
    }

    @Override
    public String getMuxOSFamily() {
        return getOSFamily();
    }

    /**
     * @return the release and SDK level, e.g. 5.0 (21)
     */
    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    @Override
    public String getMuxOSVersion() {
        return getOSVersion();
    }

    @Override
    public String getDeviceName() {
        return Build.PRODUCT;
    }

    @Override
    public String getMuxDeviceName() {
        return getDeviceName();
    }

    @Override
    public String getDeviceCategory() {
        // An empty string: no device category is reported.
        return "";
    }

    @Override
    public String getMuxDeviceCategory() {
        return getDeviceCategory();
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getMuxManufacturer() {
        return getManufacturer();
    }

    @Override
    public String getModelName() {
        return Build.MODEL;
    }

    @Override
    public String getMuxModelName() {
        return getModelName();
    }

    @Override
    public String getPlayerVersion() {
        return PlayerSDK.getVersion();
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getPluginVersion() {
        // The plugin version reported is the player SDK version.
        return getPlayerVersion();
    }

    @Override
    public String getPlayerSoftware() {
        return "BranovexPlayer";
    }

    @Override
    public String getNetworkConnectionType() {
        // Result is wired, wifi, cellular or other, or null when the context is gone, there is no
        // ConnectivityManager, or no network details are found.
        final Context context = contextRef.get();
        if (context == null) return null;

        final ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo active = mgr.getActiveNetworkInfo();
            // On API 23 and up the transports of the active network are checked in order, so a
            // network with both Ethernet and Wi-Fi reports wired.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities nc = mgr.getNetworkCapabilities(mgr.getActiveNetwork());
                // Null capabilities end the lookup with null rather than falling back to the
                // legacy path.
                if (nc == null) {
                    MuxLogger.d(TAG, "ERROR: Failed to obtain NetworkCapabilities manager !!!");
                    return null;
                }

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return CONNECTION_TYPE_WIRED;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return CONNECTION_TYPE_WIFI;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return CONNECTION_TYPE_CELLULAR;
                } else {
                    return CONNECTION_TYPE_OTHER;
                }
            } else if (active != null) {
                // Before API 23 the legacy NetworkInfo type decides; with no active network the
                // method falls through to null.
                if (active.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return CONNECTION_TYPE_WIRED;
                } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                    return CONNECTION_TYPE_WIFI;
                } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return CONNECTION_TYPE_CELLULAR;
                } else {
                    return CONNECTION_TYPE_OTHER;
                }
            }
        }
        return null;
    }

    @Override
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public void outputLog(LogPriority logPriority, String tag, String msg, Throwable throwable) {
        // A priority with no case here produces no log output.
        switch (logPriority) {
            case VERBOSE:
                Log.v(tag, msg, throwable);
                break;
            case INFO:
                Log.i(tag, msg, throwable);
                break;
            case DEBUG:
                Log.d(tag, msg, throwable);
                break;
            case WARN:
                Log.w(tag, msg, throwable);
                break;
            case ERROR:
                Log.e(tag, msg, throwable);
                break;
        }
    }

    @Override
    public void outputLog(LogPriority logPriority, String tag, String msg) {
        // Same routing with no throwable attached.
        outputLog(logPriority, tag, msg, null);
    }

    @Override
    public void outputLog(String tag, String msg) {
        // Messages without a priority are logged at verbose level.
        Log.v(tag, msg);
    }
}

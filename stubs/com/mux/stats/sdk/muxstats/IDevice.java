// Stands in for the Mux Data core SDK: the host device, whose fields go into each beacon.
package com.mux.stats.sdk.muxstats;

public interface IDevice {
    String getHardwareArchitecture();
    String getOSFamily();
    String getMuxOSFamily();
    String getOSVersion();
    String getMuxOSVersion();
    String getDeviceName();
    String getMuxDeviceName();
    String getDeviceCategory();
    String getMuxDeviceCategory();
    String getManufacturer();
    String getMuxManufacturer();
    String getModelName();
    String getMuxModelName();
    String getPlayerVersion();
    String getDeviceId();
    String getAppName();
    String getAppVersion();
    String getPluginName();
    String getPluginVersion();
    String getPlayerSoftware();
    String getNetworkConnectionType();
    long getElapsedRealtime();
    void outputLog(LogPriority logPriority, String tag, String msg, Throwable throwable);
    void outputLog(LogPriority logPriority, String tag, String msg);
    void outputLog(String tag, String msg);
}

// Stands in for the Mux Data core SDK: options of a view.
package com.mux.stats.sdk.core;

public class CustomOptions {
    private String beaconCollectionDomain;

    public String getBeaconCollectionDomain() { return beaconCollectionDomain; }
    public void setBeaconCollectionDomain(String domain) { this.beaconCollectionDomain = domain; }
}

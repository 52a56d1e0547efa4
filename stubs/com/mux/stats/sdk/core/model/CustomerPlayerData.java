// Stands in for the Mux Data core SDK: the customer's player data.
package com.mux.stats.sdk.core.model;

public class CustomerPlayerData extends BaseQueryData {
    public String getEnvironmentKey() { return get("environment_key"); }
    public void setEnvironmentKey(String key) { put("environment_key", key); }
}

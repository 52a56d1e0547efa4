// Stands in for the Mux Data core SDK: the host's network API, which delivers the beacon batches.
package com.mux.stats.sdk.muxstats;

import java.util.Map;

public interface INetworkRequest {
    void post(String url, String body, Map<String, String> headers);
}

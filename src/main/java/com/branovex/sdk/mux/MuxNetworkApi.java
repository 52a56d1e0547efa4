/*
 * Implements MuxStats' INetworkRequest by handing each beacon POST to a single-thread executor, so
 * post returns at once and requests go out one at a time in the order they were queued. The worker
 * opens an HttpURLConnection, writes the JSON body as UTF-8, reads the status, and turns a non-2xx
 * reply or an IOException into a warning log. After shutdown, post logs and drops new requests,
 * while requests already queued still run.
 */
package com.branovex.sdk.mux;

import com.branovex.logutils.Log;
import com.mux.stats.sdk.muxstats.INetworkRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Posts the MuxStats beacon batches over HTTP on one background thread. Failures are logged, not
 * thrown.
 */
final class MuxNetworkApi implements INetworkRequest {
    private static final String TAG = "MuxNetworkApi";
    /**
     * One worker thread means two sends never overlap, and each one starts only after the previous
     * one has finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void post(final String url, final String body, final Map<String, String> headers) {
        try {
            // execute throws RejectedExecutionException once shutdown has run. Catching it here
            // means a late beacon is logged and dropped, and the MuxStats caller sees no
            // exception.
            executor.execute(() -> send(url, body, headers));
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "Already shut down, dropping request to " + url);
        }
    }

    private void send(String url, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the caller's headers, so a caller header with the same name replaces it,
            // because setRequestProperty overwrites an earlier value.
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The try-with-resources closes the request body stream before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status from 200 to 299 counts as delivered. For example, 204 passes, while 302
            // or 503 only produces the warning below.
            final int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, "Request to " + url + " failed with HTTP " + status);
            }
        } catch (IOException e) {
            Log.w(TAG, "Request to " + url + " failed", e);
        } finally {
            // connection is still null when the URL constructor or openConnection throws, so
            // disconnect runs only on a connection that was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Takes no new request; the queued ones still go out.
     */
    void shutdown() {
        executor.shutdown();
    }
}

// Stands in for Mux's beacon collector: takes the beacon batches that MuxStats posts, over HTTP on
// localhost, and keeps each beacon.
package com.mux.stats.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class MuxCollector {
    private final HttpServer server;
    private final List<JSONObject> beacons = new ArrayList<>();

    public MuxCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::receive);
        server.start();
    }

    /** The host:port to set as the beacon collection domain. */
    public String domain() {
        return "localhost:" + server.getAddress().getPort();
    }

    private void receive(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            JSONArray events = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("events");
            synchronized (this) {
                for (int i = 0; i < events.length(); i++) {
                    beacons.add(events.getJSONObject(i));
                }
                notifyAll();
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Waits up to timeoutMs for at least count beacons, and returns all received so far. */
    public synchronized List<JSONObject> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (beacons.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(beacons);
    }

    /** Prints one line per beacon: its event and the given fields that it has. */
    public synchronized void print(String... fields) {
        for (JSONObject beacon : beacons) {
            StringBuilder line = new StringBuilder(beacon.optString("event"));
            for (String field : fields) {
                if (beacon.has(field) && !beacon.isNull(field)) {
                    line.append(' ').append(field).append('=').append(beacon.opt(field));
                }
            }
            System.out.println(line);
        }
    }

    public void stop() {
        server.stop(0);
    }
}

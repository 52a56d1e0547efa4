// Stands in for the Mux Data core SDK: string fields by key, which MuxStats copies into each beacon.
package com.mux.stats.sdk.core.model;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseQueryData {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public String get(String key) {
        return fields.get(key);
    }

    public JSONArray keys() {
        return new JSONArray(fields.keySet());
    }

    protected void set(String key, Object value) {
        put(key, value == null ? null : String.valueOf(value));
    }
}

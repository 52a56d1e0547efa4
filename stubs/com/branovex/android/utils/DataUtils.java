// Stand-in for the Branovex player SDK, the host that loads this plug-in: bundle to JSON.
package com.branovex.android.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataUtils {
    public static JSONObject bundleToJSON(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                json.put(key, value instanceof Bundle ? bundleToJSON((Bundle) value) : JSONObject.wrap(value));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }
}

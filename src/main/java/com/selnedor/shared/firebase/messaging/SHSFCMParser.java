package com.selnedor.shared.firebase.messaging;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the "data" payload of an FCM message, a JSON object, into key/value extras.
 */
public class SHSFCMParser {

    private static final String TAG = "SHSFCMParser";

    /**
     * Returns null for null or for text that is not a JSON object. Values that are not strings
     * are kept in their JSON text, e.g. {"level":3} gives "level" -> "3".
     */
    public static Map<String, String> parse(String data) {
        if (data == null) return null;
        try {
            JSONObject json = new JSONObject(data);
            Map<String, String> extra = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, json.optString(key));
            }
            return extra;
        } catch (JSONException e) {
            Log.e(TAG, "parse: not a JSON object: " + data);
            return null;
        }
    }
}

/*
 * Wraps an org.json array. The public constructor parses text, and get wraps nested objects and
 * arrays in JsonMap and JsonArray views over the same data. add unwraps such views again before
 * storing them.
 */
package com.tencent.zebra.util.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array. Objects and arrays in it come out as JsonMap and JsonArray views.
 */
public class JsonArray {

    final JSONArray array;

    public JsonArray(String json) {
        try {
            array = new JSONArray(json);
        } catch (org.json.JSONException e) {
            throw new JSONException("not a JSON array: " + json, e);
        }
    }

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public int size() {
        return array.length();
    }

    public Object get(int index) {
        // opt gives null for an index out of range instead of throwing.
        Object value = array.opt(index);
        if (value instanceof JSONObject) {
            return new JsonMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value;
    }

    public void add(Object value) {
        // Stores the underlying org.json value, so later changes made through the added view show
        // in this array.
        if (value instanceof JsonMap) {
            value = ((JsonMap) value).object;
        } else if (value instanceof JsonArray) {
            value = ((JsonArray) value).array;
        }
        array.put(value);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}

/*
 * Wraps an org.json object so that bad text and absent or mistyped keys surface as the unchecked
 * JSONException, with the key as its message. getJsonMap and getArray wrap the nested org.json
 * values held by this object, so no data is copied.
 */
package com.tencent.zebra.util.json;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSON object. Maps and arrays read from it are views of the same data, so changing them
 * changes this map's text.
 */
public class JsonMap {

    final JSONObject object;

    public JsonMap(String json) {
        try {
            object = new JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new JSONException("not a JSON object: " + json, e);
        }
    }

    JsonMap(JSONObject object) {
        this.object = object;
    }

    public String getString(String key) {
        try {
            // Throws when the key is absent or its value is JSON null.
            return object.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(key, e);
        }
    }

    public int getInt(String key) {
        try {
            // org.json's getInt also accepts numeric strings and truncates fractions; any other
            // value throws.
            return object.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(key, e);
        }
    }

    public JsonMap getJsonMap(String key) {
        try {
            // Throws when the key is absent or its value is not an object.
            return new JsonMap(object.getJSONObject(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(key, e);
        }
    }

    public JsonArray getArray(String key) {
        try {
            // Throws when the key is absent or its value is not an array.
            return new JsonArray(object.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(key, e);
        }
    }

    public Iterator<String> keys() {
        // The keys come straight from the wrapped object, in whatever order org.json keeps them.
        return object.keys();
    }

    @Override
    public String toString() {
        return object.toString();
    }
}

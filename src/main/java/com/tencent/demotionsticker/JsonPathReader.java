/*
 * Wraps one JSON object and returns its named member only when it has the asked-for kind, so
 * callers check for null instead of catching Gson cast errors.
 */
package com.tencent.demotionsticker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads members of a JSON object; a missing member, or one of another kind, reads as null.
 */
public class JsonPathReader {
    private final JsonObject root;

    public JsonPathReader(JsonObject root) {
        this.root = root;
    }

    public JsonObject getJsonObject(String key) {
        JsonElement element = root.get(key);
        // A member holding JSON null is present but is neither an object nor an array, so it also
        // reads as null. For example, {"a": null} and {"a": 1} both give null for "a".
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public JsonArray getJsonArray(String key) {
        JsonElement element = root.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }
}

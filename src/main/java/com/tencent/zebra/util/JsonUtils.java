/*
 * Converts objects to JSON text and back through one shared Gson instance with default settings.
 */
package com.tencent.zebra.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Object to JSON text and back, through gson.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * A TypeToken keeps generic type arguments, such as List<Item>, that a Class argument would
     * lose.
     */
    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }
}

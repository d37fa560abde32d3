package com.quaralia.core.util.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonUtil {
    /**
     * The key's value as text: "" when absent or null, the JSON text when it is an object or array.
     */
    public static String parseJsonObject(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        JsonElement value = object.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}

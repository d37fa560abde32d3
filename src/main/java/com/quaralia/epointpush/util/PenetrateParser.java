/*
 * Turns a push data string into a send type plus a flat string map built from its
 * "penetrate_content" object. Any parse or shape problem collapses to a fixed default, so callers
 * always get a usable pair.
 */
package com.quaralia.epointpush.util;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Set;

public class PenetrateParser {

    /**
     * A single parser instance is shared by every parse call.
     */
    public static final JsonParser PARSER = new JsonParser();

    /**
     * Never returns null. Unparseable data, data that is not a JSON object, or one without
     * penetrate_content or send_type yields send type 3 and an empty map.
     */
    public static Pair<Integer, HashMap<String, String>> parse(String data) {
        Pair<Integer, HashMap<String, String>> result = null;
        try {
            // Any RuntimeException from here down is caught: bad syntax, a missing key (null from
            // get) or a wrong element type. Each of these leaves result null.
            JsonElement element = PARSER.parse(data);
            if (element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                JsonObject penetrateContent = jsonObject.get("penetrate_content").getAsJsonObject();
                //遍历所有key
                Set<String> keySet = penetrateContent.keySet();
                HashMap<String, String> map = new HashMap<>(keySet.size());
                for (String key : keySet) {
                    // getAsString throws on a nested object or array, so one such value discards
                    // the whole map.
                    String value = penetrateContent.get(key).getAsString();
                    map.put(key, value);
                }
                int sendType = jsonObject.get("send_type").getAsInt();
                result = new Pair<>(sendType, map);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // For example, '{"send_type":1,"penetrate_content":{"a":"x"}}' gives (1, {a=x}), while
        // "[]" is not an object and gives (3, {}).
        return result == null ? new Pair<>(3, new HashMap<>()) : result;
    }
}

/*
 * Parses JSON text with Gson and copies the top-level object into a HashMap, converting each
 * member value recursively. Nested objects become JsonObject instances, arrays become ArrayLists,
 * JSON null becomes a null entry, and primitives become Boolean, Double or String. The text must
 * be an object; any other input makes getAsJsonObject throw.
 */
package com.ixleza.imaging.webcontrols.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object read from text: its members by name, the objects in it as JsonObjects and its arrays as lists.
 */
public class JsonObject {
    private final HashMap<String, Object> hashMap = new HashMap<String, Object>();

    public JsonObject(String json) {
        this(JsonParser.parseString(json).getAsJsonObject());
    }

    private JsonObject(com.google.gson.JsonObject object) {
        for (Map.Entry<String, JsonElement> member : object.entrySet()) {
            hashMap.put(member.getKey(), toValue(member.getValue()));
        }
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            ArrayList<Object> items = new ArrayList<Object>();
            for (JsonElement item : element.getAsJsonArray()) {
                items.add(toValue(item));
            }
            return items;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive value = element.getAsJsonPrimitive();
        // Every number becomes a Double, so an integer such as 3 reads back as 3.0.
        return value.isBoolean() ? (Object) value.getAsBoolean() : value.isNumber() ? (Object) value.getAsDouble() : value.getAsString();
    }
}

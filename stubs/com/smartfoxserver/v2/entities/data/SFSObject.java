// Stand-in for the SmartFoxServer 2X SFSObject: a key/value object that travels as a JSON object.
package com.smartfoxserver.v2.entities.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject {
    private final Map<String, String> data = new LinkedHashMap<>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public static SFSObject newFromJsonData(String json) {
        SFSObject object = new SFSObject();
        JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
        // Flattens to strings: nested values keep their JSON text, nulls are dropped; the real
        // SFSObject keeps types.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                object.data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return object;
    }

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public String getUtfString(String key) {
        return data.get(key);
    }

    public String toJson() {
        return new Gson().toJson(data);
    }
}

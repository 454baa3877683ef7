/*
 * Reuses one Gson per instance; fromJson gives null for empty input and throws JsonSyntaxException
 * on malformed text.
 */
package com.lormeren.buracoitaliano.model;

import com.google.gson.Gson;

/**
 * Converts the server command payloads to and from JSON.
 */
public class GameStateJson {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

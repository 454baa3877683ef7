/*
 * Carries one event: its type string, its sender and an optional attribute map, set once at
 * construction.
 */
package com.lormeren.appengine.eventdispatcher.events;

import java.util.Map;

public class Event {

    private final String type;
    private final Object sender;
    private final Map<String, Object> attributes;

    public Event(String type, Object sender, Map<String, Object> attributes) {
        this.type = type;
        this.sender = sender;
        // The map is stored as passed, so later changes by the caller stay visible through
        // getAttributes.
        this.attributes = attributes;
    }

    public String getType() {
        return type;
    }

    public Object getSender() {
        return sender;
    }

    /** Null when the event carries no attributes. */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}

/*
 * Each variant has two strings: the key taken from its constant name and a separate display name.
 */
package com.lormeren.buracoitaliano.model;

/**
 * The game variants the server hosts.
 */
public enum BuracoItalianoType {
    BURACO_ITALIANO("Buraco Italiano");

    private final String displayName;

    BuracoItalianoType(String displayName) {
        this.displayName = displayName;
    }

    /** The game key used by the server, e.g. in the ranking URL. */
    public static String getString(BuracoItalianoType type) {
        // Example: BURACO_ITALIANO gives "BURACO_ITALIANO", so renaming a constant changes the key
        // the server receives.
        return type.name();
    }

    /** The name shown to the player. */
    public static String getName(BuracoItalianoType type) {
        return type.displayName;
    }
}

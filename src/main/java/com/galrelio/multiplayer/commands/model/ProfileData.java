/*
 * Read-only pair of name and avatar; nothing here sets them, and the getters only read them back.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "profile" command: the player's name and avatar (a bundled avatar name or an
 * image URL).
 */
public class ProfileData {
    private String username;
    private String avatar;

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}

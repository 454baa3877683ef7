/*
 * Read-only holder of the player's identity and three separate block limits: one for playing, one
 * for ranked matches and one after an abandoned game. No setter exists, so every field is filled
 * from outside.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "player" command. The blocked values are seconds counted from its arrival; 0 means
 * not blocked.
 */
public class PlayerData {
    private String id;
    private String username;
    private String avatar;
    private long blockedToPlayUntil;
    private long blockedToPlayRankedMatchUntil;
    private long blockedToPlayGameAbandonedUntil;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBlockedToPlayUntil() {
        return blockedToPlayUntil;
    }

    public long getBlockedToPlayRankedMatchUntil() {
        return blockedToPlayRankedMatchUntil;
    }

    public long getBlockedToPlayGameAbandonedUntil() {
        return blockedToPlayGameAbandonedUntil;
    }
}

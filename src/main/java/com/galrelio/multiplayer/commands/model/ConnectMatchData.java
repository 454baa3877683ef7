/*
 * Read-only holder; nothing here sets matchRoomName, and only its getter reads it.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "connectMatch" command: the match room.
 */
public class ConnectMatchData {
    private String matchRoomName;

    public String getMatchRoomName() {
        return matchRoomName;
    }
}

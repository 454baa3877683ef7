/*
 * Read-only holder; nothing here sets lobbyName, and only its getter reads it.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "connectLobby" command: the lobby room.
 */
public class ConnectLobbyData {
    private String lobbyName;

    public String getLobbyName() {
        return lobbyName;
    }
}

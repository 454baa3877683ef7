/*
 * Read-only holder; nothing here sets hostName, and only its getter reads it.
 */
package com.galrelio.multiplayer.commands.model;

/**
 * Payload of the "connectServer" command: the host to reconnect to.
 */
public class ConnectServerData {
    private String hostName;

    public String getHostName() {
        return hostName;
    }
}

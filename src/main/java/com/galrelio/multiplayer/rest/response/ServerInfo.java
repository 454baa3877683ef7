/*
 * Holds the host of the game server that ServerManager.connect connects to.
 */
package com.galrelio.multiplayer.rest.response;

/**
 * The game server host. A "connectServer" command replaces it.
 */
public class ServerInfo {
    private String serverHost;

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
}

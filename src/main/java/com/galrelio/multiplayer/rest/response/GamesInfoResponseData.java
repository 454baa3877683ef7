/*
 * Answer of the games info request, with its success flag and the game server to use.
 */
package com.galrelio.multiplayer.rest.response;

/**
 * Answer of the games info request: {"success":…,"serverInfo":{"serverHost":…}}.
 */
public class GamesInfoResponseData {
    /**
     * Only whether the request worked; the host is inside serverInfo.
     */
    private boolean success;
    private ServerInfo serverInfo;

    public boolean isSuccess() {
        return success;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }
}

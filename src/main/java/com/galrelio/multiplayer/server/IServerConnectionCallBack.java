/*
 * Implemented by the screen that connects and logs in to the game server.
 */
package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

/**
 * The screen that connects and logs in to the game server. Called on the main thread.
 */
public interface IServerConnectionCallBack {
    void onConnectionFailed(BaseEvent event);

    void onLogin(BaseEvent event);

    void onLoginError(BaseEvent event);

    void onConnectionLost(BaseEvent event);

    /**
     * The same command is also queued for the next command callback.
     */
    void onCommandReceived(BaseEvent event);
}

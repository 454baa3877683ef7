/*
 * Implemented by the screen that takes the server commands after the connection and login.
 */
package com.galrelio.multiplayer.server;

import sfs2x.client.core.BaseEvent;

/**
 * The screen that handles the server commands (lobby, match). Called on the main thread.
 */
public interface IServerCommandCallBack {
    void onCommandReceived(BaseEvent event);

    /** A command that arrived while no command callback was set. */
    void onCommandReceivedOnQueue(BaseEvent event);

    /**
     * Once this callback is set, connection failures, login errors and losses all arrive here.
     */
    void onConnectionLost(BaseEvent event);
}

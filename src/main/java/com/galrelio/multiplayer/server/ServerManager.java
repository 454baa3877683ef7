/*
 * Keeps one SmartFox connection to the game server and turns its events into calls on two screen
 * callbacks. Each event is posted to the main thread together with the client that raised it, and
 * is dropped when that client is no longer the current one, so a replaced connection never reaches
 * the screens. The connection callback handles connect and login; once setCommandCallBack is
 * called, commands and losses go to the command callback. Commands that arrive without a command
 * callback are queued until one is set. setConnectionCallBack clears the command callback, so a
 * new handshake starts again from the connection callback.
 */
package com.galrelio.multiplayer.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrelio.buracoitaliano.BuracoItalianoConstants;
import com.galrelio.multiplayer.rest.response.ServerInfo;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

/**
 * The connection to the game server. Every callback runs on the main thread. A server command goes
 * to the command callback when one is set, else to the connection callback; commands that arrive
 * while no command callback is set are also queued and handed to the next command callback. Once a
 * command callback is set, connection failures and losses go to it as onConnectionLost.
 */
public enum ServerManager {
    INSTANCE;

    /**
     * Posts to the main looper; every callback and every queue change from an event runs there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read and changed on the main thread through post, or by the setters and clear calls,
     * and it has no lock of its own.
     */
    private final List<BaseEvent> commandQueue = new ArrayList<>();
    /**
     * Volatile because sendCommand and isConnected may read it on other threads; each reader
     * copies it into a local first.
     */
    private volatile SmartFox smartFox;
    private IServerConnectionCallBack connectionCallBack;
    private IServerCommandCallBack commandCallBack;
    private volatile String currentRoomName;

    /**
     * Connects to the games info host and logs in as the platform user. An earlier connection is
     * closed and its events are dropped from then on.
     */
    public void connect(Context context, ServerInfo serverInfo, final String platformUserId) {
        // The old client is closed before the field changes, and its late events then fail the
        // identity check in post.
        disconnect();
        final SmartFox client = new SmartFox();
        // Assigned before any listener can fire, so the check in post matches this client's
        // events.
        smartFox = client;
        client.addEventListener(SFSEvent.CONNECTION, event -> {
            // Compared with Boolean.TRUE, so a missing or non-Boolean "success" counts as a
            // failure.
            if (Boolean.TRUE.equals(event.getArguments().get("success"))) {
                client.send(new LoginRequest(platformUserId));
            } else {
                // The connection callback is only called when it is set, which lost checks on the
                // main thread.
                lost(client, event, () -> connectionCallBack.onConnectionFailed(event));
            }
        });
        client.addEventListener(SFSEvent.LOGIN, event -> post(client, () -> {
            if (connectionCallBack != null) {
                connectionCallBack.onLogin(event);
            }
        }));
        client.addEventListener(SFSEvent.LOGIN_ERROR, event -> lost(client, event, () -> connectionCallBack.onLoginError(event)));
        client.addEventListener(SFSEvent.CONNECTION_LOST, event -> lost(client, event, () -> connectionCallBack.onConnectionLost(event)));
        client.addEventListener(SFSEvent.EXTENSION_RESPONSE, event -> post(client, () -> {
            if (commandCallBack != null) {
                commandCallBack.onCommandReceived(event);
                return;
            }
            // Queued even when the connection callback is also told, so the command screen sees
            // the same commands later.
            commandQueue.add(event);
            if (connectionCallBack != null) {
                connectionCallBack.onCommandReceived(event);
            }
        }));
        // Connects only after every listener is added, so no early event is missed.
        client.connect(serverInfo.getServerHost(), BuracoItalianoConstants.GAME_SERVER_PORT);
    }

    public void disconnect() {
        // disconnect leaves the field set, so isConnected and sendCommand keep using the closed
        // client.
        SmartFox client = smartFox;
        if (client != null) {
            client.disconnect();
        }
    }

    public boolean isConnected() {
        SmartFox client = smartFox;
        return client != null && client.isConnected();
    }

    /**
     * Sends the command with its JSON payload as "cmdData", and the current room as "roomName".
     */
    public void sendCommand(String cmd, String json) {
        SmartFox client = smartFox;
        if (client == null) {
            return;
        }
        // The payload stays one string; the server reads the command from cmd and its data from
        // "cmdData".
        SFSObject params = SFSObject.newInstance();
        params.putUtfString("cmdData", json);
        // Null until setCurrentRoomName is called.
        params.putUtfString("roomName", currentRoomName);
        client.send(new ExtensionRequest(cmd, params));
    }

    /**
     * The queued commands are handed over at once, in order, through onCommandReceivedOnQueue.
     */
    public void setCommandCallBack(IServerCommandCallBack callBack) {
        commandCallBack = callBack;
        // The loop works on a copy and the queue is emptied first, so a callback that changes the
        // queue does not disturb it.
        List<BaseEvent> queued = new ArrayList<>(commandQueue);
        commandQueue.clear();
        for (BaseEvent event : queued) {
            // callBack must not be null when the queue holds events; with an empty queue nothing
            // is called.
            callBack.onCommandReceivedOnQueue(event);
        }
    }

    /**
     * A connecting screen starts a new handshake, so the commands go to it and no longer to an
     * earlier screen's command callback.
     */
    public void setConnectionCallBack(IServerConnectionCallBack callBack) {
        connectionCallBack = callBack;
        // Commands then go to the connection callback and the queue until a new command callback
        // is set.
        commandCallBack = null;
    }

    public void clearConnectionCallBack() {
        connectionCallBack = null;
    }

    public void clearCommandQueue() {
        // Drops queued commands without handing them to anyone.
        commandQueue.clear();
    }

    public void clearCallBacks() {
        connectionCallBack = null;
        commandCallBack = null;
    }

    public void setCurrentRoomName(String roomName) {
        currentRoomName = roomName;
    }

    /** A failed or lost connection goes to the command callback when set, else to the connection callback. */
    private void lost(SmartFox client, BaseEvent event, Runnable toConnectionCallBack) {
        post(client, () -> {
            if (commandCallBack != null) {
                commandCallBack.onConnectionLost(event);
            } else if (connectionCallBack != null) {
                toConnectionCallBack.run();
            }
        });
    }

    private void post(final SmartFox client, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs only when the event's client is still the current one; e.g. after a
                // reconnect, a loss from the old client is dropped.
                if (client == smartFox) {
                    runnable.run();
                }
            }
        });
    }
}

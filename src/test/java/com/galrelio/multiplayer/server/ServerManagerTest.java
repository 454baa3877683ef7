/*
 * Runs the singleton ServerManager against a local server, using a guest login to get a real
 * platform user id. A connect with the unknown id "nobody" must end in a login error. A connect
 * with the real id must log in and pass player, profile and connectLobby to the connection
 * callback. Setting a command callback then replays those three as queued, and later commands and
 * the connection loss go to it alone.
 */
package com.galrelio.multiplayer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrelio.StandIns;
import com.galrelio.multiplayer.rest.response.ServerInfo;
import com.galrelio.server.ServerRequestService;
import com.galrelio.server.model.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sfs2x.client.core.BaseEvent;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    /** Records what reaches a callback, each on the main thread. */
    private static final class Recorder implements IServerConnectionCallBack, IServerCommandCallBack {
        final List<String> seen = new ArrayList<>();

        private void add(String what) {
            // Fails the test from inside the callback if the callback runs off the main thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            seen.add(what);
        }

        @Override public void onConnectionFailed(BaseEvent event) { add("failed"); }
        @Override public void onLogin(BaseEvent event) { add("login"); }
        @Override public void onLoginError(BaseEvent event) { add("loginError"); }
        @Override public void onConnectionLost(BaseEvent event) { add("lost"); }
        @Override public void onCommandReceived(BaseEvent event) { add((String) event.getArguments().get("cmd")); }
        @Override public void onCommandReceivedOnQueue(BaseEvent event) { add("queued " + event.getArguments().get("cmd")); }
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), and runs queued main-looper tasks each time
     * so that posted callbacks fire. On timeout it returns quietly, and the assertion that follows
     * fails instead.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void commandsGoToTheCommandCallBackOnceSetAndThoseBeforeItAreQueuedForIt() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; it stays null if the login fails.
        final String[] platformUserId = new String[1];
        new ServerRequestService(context).loginGuest("server-manager-test", new Callback<LoginResponse>() {
            @Override public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                platformUserId[0] = response.body().getPlatformUserId();
            }

            @Override public void onFailure(Call<LoginResponse> call, Throwable t) {
            }
        });
        await(() -> platformUserId[0] != null);
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setServerHost("127.0.0.1");
        Recorder hub = new Recorder();
        Recorder lobby = new Recorder();
        ServerManager.INSTANCE.setConnectionCallBack(hub);

        ServerManager.INSTANCE.connect(context, serverInfo, "nobody");
        await(() -> hub.seen.contains("loginError"));
        ServerManager.INSTANCE.connect(context, serverInfo, platformUserId[0]);
        await(() -> hub.seen.contains("connectLobby"));
        assertEquals(List.of("loginError", "login", "player", "profile", "connectLobby"), hub.seen);

        ServerManager.INSTANCE.setCommandCallBack(lobby);
        // Asserted without waiting, so setCommandCallBack must replay the commands received before
        // it was called, in order, before it returns.
        assertEquals(List.of("queued player", "queued profile", "queued connectLobby"), lobby.seen);
        ServerManager.INSTANCE.sendCommand("playNow", "{\"playerId\":\"" + platformUserId[0] + "\",\"numPlayers\":4}");
        await(() -> lobby.seen.contains("playNow"));
        ServerManager.INSTANCE.disconnect();
        await(() -> lobby.seen.contains("lost"));
        assertEquals(List.of("queued player", "queued profile", "queued connectLobby", "playNow", "lost"), lobby.seen);
        // Nothing reached hub after the command callback was set: playNow and the loss went only
        // to lobby.
        assertEquals(5, hub.seen.size());
    }
}

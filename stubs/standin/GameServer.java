// Stand-in for the game server (SmartFox-like: login, lobby, play now, match rooms relaying the moves), on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One JSON object a line. The client sends {"request":"login","userName":platformUserId} and
 * {"request":"extension","cmd":…,"params":{"cmdData":json,"roomName":…}}; the server answers
 * {"event":"login"}, {"event":"loginError","errorMessage":…} and
 * {"event":"extensionResponse","cmd":…,"params":{"cmdData":json}}.
 * In a match room it relays each move's "gameState" to the other players and keeps the last one, counts
 * the "vote"s to play again, and seats a player who logs in again back in his running match.
 */
public final class GameServer {

    public static final int PORT = 9933;
    /** How long a play-now table waits for players before its empty seats become bot seats. */
    static final long BOT_WAIT_MS = 3000;
    private static final String LOBBY = "lobby";
    private static final Gson GSON = new Gson();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "GameServer-timer"));

    /** Tables filling up, by number of seats and ranked; started matches by room name. */
    private static final Map<String, Room> waiting = new HashMap<>();
    private static final Map<String, Room> matches = new HashMap<>();
    private static int roomCount;
    private static final java.util.Set<Client> online = new java.util.HashSet<>();

    private GameServer() {
    }

    /**
     * A match room: its players in seat order (player i at seat i * 4 / seats; null once he left); the seats
     * after them are bot seats. The round as the last move left it, and the players who voted to play again.
     */
    static final class Room {
        final String name = "match" + (++roomCount);
        final int seats;
        final List<Client> players = new ArrayList<>();
        JsonElement state;
        final Set<Integer> votes = new HashSet<>();

        Room(int seats) {
            this.seats = seats;
        }

        void send(String cmd, Object data) {
            for (Client player : players) {
                if (player != null) {
                    player.command(cmd, data);
                }
            }
        }

        int seat(Client client) {
            return players.indexOf(client) * 4 / seats;
        }
    }

    public static ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(new Client(socket), "GameServer-client").start();
                }
            } catch (IOException closed) {
                // the server socket was closed
            }
        }, "GameServer").start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /** Seats the player at the table of that size, which starts once full or after the bot wait. */
    private static synchronized void playNow(Client client, int seats, boolean ranked) {
        leaveTable(client);
        final String key = seats + (ranked ? " ranked" : "");
        final Room table = waiting.computeIfAbsent(key, k -> new Room(seats));
        table.players.add(client);
        client.room = table;
        if (table.players.size() == table.seats) {
            start(key, table);
        } else if (table.players.size() == 1) {
            timer.schedule(() -> start(key, table), BOT_WAIT_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static synchronized void start(String key, Room table) {
        if (waiting.get(key) != table) {
            return;
        }
        waiting.remove(key);
        matches.put(table.name, table);
        table.send("connectMatch", Map.of("matchRoomName", table.name));
    }

    /** Takes the player off a table that has not started; a table left empty is dropped. */
    private static synchronized void leaveTable(Client client) {
        Room room = client.room;
        if (room != null && !matches.containsKey(room.name)) {
            room.players.remove(client);
            client.room = null;
            waiting.values().removeIf(table -> table.players.isEmpty());
        }
    }

    private static synchronized void createBotMatch(Client client, int seats) {
        leaveTable(client);
        Room room = new Room(seats);
        room.players.add(client);
        client.room = room;
        matches.put(room.name, room);
        room.send("connectMatch", Map.of("matchRoomName", room.name));
    }

    /** A player who logs in while his match runs takes his seat back. */
    private static synchronized Room rejoin(Client client) {
        for (Room room : matches.values()) {
            for (int i = 0; i < room.players.size(); i++) {
                if (room.players.get(i) != null && room.players.get(i).userName.equals(client.userName)) {
                    room.players.set(i, client);
                    client.room = room;
                    return room;
                }
            }
        }
        return null;
    }

    /** The commands of a player seated in a running match. */
    private static synchronized void inMatch(Client client, String cmd, JsonObject data) {
        if (client.room == null || !matches.containsKey(client.room.name)) {
            return;
        }
        switch (cmd) {
            case "enterMatch":
                enterMatch(client);
                break;
            case "gameState":
                moved(client, data);
                break;
            case "vote":
                client.room.votes.add(client.room.seat(client));
                client.room.send("vote", Map.of("seat", client.room.seat(client), "vote", true));
                newRoundIfAllVoted(client.room);
                break;
            case "quitMatch":
                quitMatch(client);
                break;
        }
    }

    /** The answer to "enterMatch": the seat, the players by seat (null for bots) and the last state. */
    private static void enterMatch(Client client) {
        Room room = client.room;
        Object[] players = new Object[4];
        for (Client player : room.players) {
            if (player != null) {
                String[] account = PlatformAccounts.player(player.userName);
                players[room.seat(player)] = Map.of("id", player.userName, "username", account[0], "avatar", account[1]);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("seat", room.seat(client));
        data.put("numPlayers", room.seats);
        data.put("players", players);
        data.put("state", room.state);
        client.command("match", data);
    }

    private static void moved(Client client, JsonObject state) {
        Room room = client.room;
        room.state = state;
        for (Client player : room.players) {
            if (player != null && player != client) {
                player.command("gameState", state);
            }
        }
    }

    /** Once every player still in the match voted, a new round is dealt by the first. */
    private static void newRoundIfAllVoted(Room room) {
        if (room.players.stream().filter(Objects::nonNull).allMatch(player -> room.votes.contains(room.seat(player)))) {
            room.votes.clear();
            room.state = null;
            room.send("newRound", Map.of());
        }
    }

    /** The player leaves the match: the others see his "no" vote and play his seat as a bot seat. */
    private static void quitMatch(Client client) {
        Room room = client.room;
        int seat = room.seat(client);
        room.players.set(room.players.indexOf(client), null);
        client.room = null;
        room.send("vote", Map.of("seat", seat, "vote", false));
        if (room.players.stream().allMatch(Objects::isNull)) {
            matches.remove(room.name);
        } else {
            newRoundIfAllVoted(room);
        }
    }

    /** The players logged in, as the platform server counts them online. */
    static synchronized int playersOnline() {
        return online.size();
    }

    private static synchronized void setOnline(Client client, boolean loggedIn) {
        if (loggedIn) {
            online.add(client);
        } else {
            online.remove(client);
        }
    }

    static final class Client implements Runnable {
        private final Socket socket;
        private Writer out;
        String userName;
        Room room;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                    if ("login".equals(request.get("request").getAsString())) {
                        login(request.get("userName").getAsString());
                    } else if (userName != null) {
                        JsonObject params = request.getAsJsonObject("params");
                        extension(request.get("cmd").getAsString(), JsonParser.parseString(params.get("cmdData").getAsString()).getAsJsonObject());
                    }
                }
            } catch (IOException | RuntimeException dropped) {
                // the client went away or sent something unreadable
            } finally {
                leaveTable(this);
                setOnline(this, false);
                try {
                    socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        private void login(String platformUserId) {
            String[] player = PlatformAccounts.player(platformUserId);
            if (player == null) {
                JsonObject error = event("loginError");
                error.addProperty("errorMessage", "Unknown player");
                send(error);
                return;
            }
            userName = platformUserId;
            setOnline(this, true);
            send(event("login"));
            Map<String, Object> data = new HashMap<>();
            data.put("id", platformUserId);
            data.put("username", player[0]);
            data.put("avatar", player[1]);
            command("player", data);
            data.remove("id");
            command("profile", data);
            Room match = rejoin(this);
            if (match != null) {
                command("connectMatch", Map.of("matchRoomName", match.name));
            } else {
                command("connectLobby", Map.of("lobbyName", LOBBY));
            }
        }

        private void extension(String cmd, JsonObject data) {
            int seats = data.has("numPlayers") ? data.get("numPlayers").getAsInt() : 2;
            switch (cmd) {
                case "playNow":
                case "playNowRanked":
                    command(cmd, Map.of());
                    playNow(this, seats, cmd.equals("playNowRanked"));
                    break;
                case "cancelPlayNow":
                case "cancelPlayNowRanked":
                    leaveTable(this);
                    break;
                case "createBotMatch":
                    createBotMatch(this, seats);
                    break;
                default:
                    inMatch(this, cmd, data);
            }
        }

        void command(String cmd, Object data) {
            JsonObject params = new JsonObject();
            params.addProperty("cmdData", GSON.toJson(data));
            JsonObject message = event("extensionResponse");
            message.addProperty("cmd", cmd);
            message.add("params", params);
            send(message);
        }

        private static JsonObject event(String name) {
            JsonObject message = new JsonObject();
            message.addProperty("event", name);
            return message;
        }

        private synchronized void send(JsonObject message) {
            try {
                out.write(message + "\n");
                out.flush();
            } catch (IOException e) {
                // the reader ends this client
            }
        }
    }
}

// Stand-in for the SmartFoxServer 2X Java client: JSON lines over TCP. Client lines are the requests' toJson();
// server lines are {"event":"login"|"loginError"|"extensionResponse", ...arguments}, with "params" as an SFSObject.
package sfs2x.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.IRequest;

public class SmartFox {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SmartFox-sender");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile Socket socket;
    private volatile Writer writer;
    private volatile boolean connected;
    private volatile boolean manualDisconnect;

    public synchronized void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    /** Connects on its own thread; CONNECTION carries "success", and the same thread then reads the server lines. */
    public void connect(final String host, final int port) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    // Opens a plain socket with a fixed 5 second timeout, and CONNECTION success
                    // follows at once, without the protocol handshake that the SmartFoxServer
                    // client completes first.
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    closeQuietly(s);
                    dispatch(SFSEvent.CONNECTION, argument("success", false));
                    return;
                }
                socket = s;
                connected = true;
                dispatch(SFSEvent.CONNECTION, argument("success", true));
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().isEmpty()) {
                            dispatchServerLine(line);
                        }
                    }
                } catch (IOException e) {
                    // the socket was closed or dropped
                }
                connected = false;
                closeQuietly(s);
                sender.shutdown();
                dispatch(SFSEvent.CONNECTION_LOST, argument("reason", manualDisconnect ? "manual" : "unknown"));
            }
        }, "SmartFox-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        manualDisconnect = true;
        Socket s = socket;
        if (s != null) {
            closeQuietly(s);
        }
    }

    /** Writes the request as one line on a sender thread; ignored while not connected. */
    public void send(final IRequest request) {
        if (!connected) {
            return;
        }
        final String line = request.toJson() + "\n";
        try {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writer.write(line);
                        writer.flush();
                    } catch (IOException e) {
                        // the reader thread reports the lost connection
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // the connection has just ended
        }
    }

    private void dispatchServerLine(String line) {
        JsonObject message = JsonParser.parseString(line).getAsJsonObject();
        Map<String, Object> arguments = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : message.entrySet()) {
            JsonElement value = entry.getValue();
            if (entry.getKey().equals("event") || value.isJsonNull()) {
                continue;
            }
            if (value.isJsonObject()) {
                arguments.put(entry.getKey(), SFSObject.newFromJsonData(value.toString()));
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                arguments.put(entry.getKey(), value.getAsBoolean());
            } else {
                // Numbers and arrays reach listeners as strings and objects as SFSObject, whereas
                // the real client passes typed values and entities such as the User on login.
                arguments.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        dispatch(message.get("event").getAsString(), arguments);
    }

    private void dispatch(String eventType, Map<String, Object> arguments) {
        List<IEventListener> targets;
        synchronized (this) {
            List<IEventListener> list = listeners.get(eventType);
            targets = list == null ? new ArrayList<IEventListener>() : new ArrayList<>(list);
        }
        SFSEvent event = new SFSEvent(eventType, arguments);
        for (IEventListener listener : targets) {
            listener.dispatch(event);
        }
    }

    private static Map<String, Object> argument(String key, Object value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put(key, value);
        return arguments;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

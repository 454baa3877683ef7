// Stand-in for the game server (SmartFox-like: login, lobby, play now, match rooms), on 127.0.0.1.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public final class GameServer {

    public static final int PORT = 9933;

    private GameServer() {
    }

    public static ServerSocket start(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
    }
}

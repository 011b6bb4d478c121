package server;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The TCP port that the TV announces to phones; it is bound on a free port when started.
 */
public final class HttpServer {
    public ServerSocket socket;

    public void start() throws IOException {
        socket = new ServerSocket(0);
    }
}

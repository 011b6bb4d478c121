/*
 * The one HTTP server shared app-wide; null until RemoteService starts one.
 */
package server;

public final class ServerHolder {
    public static HttpServer server;
}

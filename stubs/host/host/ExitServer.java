/*
 * Stand-in for the VPN exit servers and the speed-test hosts behind them: the servers that the
 * backend stand-in's profile lists all point at this loopback port. The VPN core stand-in relays
 * plain TCP here, so what arrives is the speed test's plain HTTP GET ("/__down?bytes=N" or
 * "/10mb.test", whatever the Host header names); it answers 200 with that many bytes.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExitServer {
    private static final Pattern BYTES = Pattern.compile("(?:^|&)bytes=(\\d+)");
    private static final Pattern MB_FILE = Pattern.compile("/(\\d+)mb\\.test");

    private final HttpServer server;

    private ExitServer(HttpServer server) { this.server = server; }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static ExitServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "exit-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ExitServer::serve);
        server.start();
        return new ExitServer(server);
    }

    public int port() { return server.getAddress().getPort(); }

    public void close() { server.stop(0); }

    private static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            long size = size(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
            if (size < 0) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
            byte[] chunk = new byte[64 * 1024];
            OutputStream out = ex.getResponseBody();
            for (long left = size; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        } catch (IOException closedEarly) {
            // The speed test stops reading after its window and closes the connection.
        }
    }

    /** Bytes that the URL asks for, or -1 for a URL that asks for none. */
    private static long size(String path, String query) {
        if (path.equals("/__down")) {
            Matcher m = BYTES.matcher(query == null ? "" : query);
            return m.find() ? Long.parseLong(m.group(1)) : -1;
        }
        Matcher m = MB_FILE.matcher(path);
        return m.matches() ? Long.parseLong(m.group(1)) * 1024 * 1024 : -1;
    }
}

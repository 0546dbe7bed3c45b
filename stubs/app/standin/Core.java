/*
 * Stand-in for the VPN core (the Go library bound by gomobile that ru.welvonia.tv.vfcore.Vfcore calls
 * through libgojni; stubs/native/gojni.c hands each call here). It takes the same JSON config: every
 * SOCKS5 inbound is opened on its listen address and port, and each CONNECT on it is relayed as plain
 * TCP (no proxy protocol) to the server address and port of the outbound that the routing rules send
 * that inbound's tag to. The destination the client asks for is read and not used.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Core {
    /** Listeners and live connections, closed by stop(). */
    private static final Set<java.io.Closeable> open = new HashSet<>();
    private static boolean running;

    private Core() {}

    public static void check(String json) throws JSONException {
        if (new JSONObject(json).getJSONArray("outbounds").length() == 0) throw new JSONException("no outbounds");
    }

    /** A new start replaces the running one. The handle is not used. */
    public static synchronized void start(String json, long handle) throws Exception {
        stop();
        check(json);
        JSONObject config = new JSONObject(json);
        JSONArray inbounds = config.getJSONArray("inbounds");
        try {
            for (int i = 0; i < inbounds.length(); i++) {
                JSONObject in = inbounds.getJSONObject(i);
                if (!"socks".equals(in.optString("protocol"))) continue;
                JSONObject out = outboundFor(config, in.optString("tag"));
                ServerSocket server = new ServerSocket(in.getInt("port"), 50, InetAddress.getByName(in.optString("listen")));
                track(server, true);
                daemon(() -> {
                    try {
                        while (true) {
                            Socket client = server.accept();
                            track(client, true);
                            daemon(() -> relay(client, out));
                        }
                    } catch (IOException closed) {
                        // stop() closed the listener
                    }
                });
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
        running = true;
    }

    public static synchronized void stop() {
        synchronized (open) {
            for (java.io.Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }
        running = false;
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    public static String version() {
        return "standin-core 1";
    }

    /**
     * The first rule whose inboundTag lists the tag names the outbound; with none, traffic goes to the
     * first outbound. Rules that match on destination (ip, port, network) are not applied.
     */
    private static JSONObject outboundFor(JSONObject config, String tag) throws JSONException {
        JSONArray outbounds = config.getJSONArray("outbounds");
        String target = outbounds.getJSONObject(0).optString("tag");
        JSONObject routing = config.optJSONObject("routing");
        JSONArray rules = routing == null ? null : routing.optJSONArray("rules");
        rules:
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONArray tags = rules.getJSONObject(i).optJSONArray("inboundTag");
            for (int j = 0; tags != null && j < tags.length(); j++) {
                if (tag.equals(tags.optString(j))) {
                    target = rules.getJSONObject(i).optString("outboundTag");
                    break rules;
                }
            }
        }
        for (int i = 0; i < outbounds.length(); i++) {
            if (target.equals(outbounds.getJSONObject(i).optString("tag"))) return outbounds.getJSONObject(i);
        }
        throw new JSONException("no outbound " + target);
    }

    /**
     * The outbound's server as the config writes it: settings.address/port, else the first entry of
     * vnext or servers (address/port), else the first peer's endpoint "host:port". Null for none
     * (freedom, blackhole).
     */
    private static Socket connect(JSONObject outbound) throws IOException {
        JSONObject s = outbound.optJSONObject("settings");
        if (s == null) return null;
        if (!s.optString("address").isEmpty()) return new Socket(s.optString("address"), s.optInt("port"));
        for (String key : new String[] {"vnext", "servers", "peers"}) {
            JSONArray list = s.optJSONArray(key);
            JSONObject first = list == null ? null : list.optJSONObject(0);
            if (first == null) continue;
            if (!first.optString("address").isEmpty()) return new Socket(first.optString("address"), first.optInt("port"));
            String endpoint = first.optString("endpoint");
            int colon = endpoint.lastIndexOf(':');
            if (colon > 0) return new Socket(endpoint.substring(0, colon).replace("[", "").replace("]", ""),
                    Integer.parseInt(endpoint.substring(colon + 1)));
        }
        return null;
    }

    /** SOCKS5 without authentication; CONNECT only. */
    private static void relay(Socket client, JSONObject outbound) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream os = client.getOutputStream();
            in.readUnsignedByte();
            in.skipNBytes(in.readUnsignedByte());
            os.write(new byte[] {5, 0});
            byte[] head = new byte[4];
            in.readFully(head);
            in.skipNBytes((head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()) + 2);
            if (head[1] != 1) {
                os.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            Socket upstream = connect(outbound);
            if (upstream == null) {
                os.write(new byte[] {5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            try (upstream) {
                track(upstream, true);
                os.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                Thread back = daemon(() -> pump(upstream, client));
                pump(client, upstream);
                back.join();
            } finally {
                track(upstream, false);
            }
        } catch (Exception ignored) {
            // the client or the server went away
        } finally {
            track(client, false);
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void track(java.io.Closeable c, boolean add) {
        synchronized (open) {
            if (add) open.add(c);
            else open.remove(c);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin-core");
        t.setDaemon(true);
        t.start();
        return t;
    }
}

/*
 * Stand-in for hev-socks5-tunnel (the native tunnel that ru.welvonia.tv.vpn.TProxy calls through
 * libhev-socks5-tunnel; stubs/native/hev-socks5-tunnel.c hands each call here). It takes the YAML
 * config and the tun, reads the packets the device sends into the tun in a thread and counts them as
 * sent (tx). It relays nothing to the SOCKS5 server and writes nothing back, so received (rx) stays 0.
 */
package standin;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public final class Tunnel {
    /** tx packets, tx bytes, rx packets, rx bytes. */
    private static final long[] stats = new long[4];
    private static volatile Thread reader;

    private Tunnel() {}

    /** The tun is not owned here: it is never closed, and after stop() it is not read any more. */
    public static synchronized boolean start(String yaml, FileDescriptor tun) {
        if (reader != null) return false;
        synchronized (stats) {
            Arrays.fill(stats, 0);
        }
        FileInputStream in = new FileInputStream(tun);
        reader = new Thread(() -> read(in), "standin-tunnel");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /** Polls, so that stop() ends the reading without closing the fd. */
    private static void read(FileInputStream in) {
        byte[] packet = new byte[65536];
        try {
            while (reader == Thread.currentThread()) {
                if (in.available() == 0) {
                    Thread.sleep(10);
                    continue;
                }
                int n = in.read(packet);
                if (n < 0) break;
                synchronized (stats) {
                    stats[0]++;
                    stats[1] += n;
                }
            }
        } catch (IOException | InterruptedException gone) {
            // the tun was closed
        }
        if (reader == Thread.currentThread()) reader = null;
    }

    public static synchronized boolean stop() throws InterruptedException {
        Thread t = reader;
        if (t == null) return false;
        reader = null;
        t.join();
        return true;
    }

    public static boolean isRunning() {
        return reader != null;
    }

    public static long[] getStats() {
        synchronized (stats) {
            return stats.clone();
        }
    }
}

/*
 * Declares native entry points into the hev-socks5-tunnel library that start a tunnel from a
 * config string and a TUN file descriptor, stop it, report whether it runs and return counters.
 */
package ru.welvonia.tv.vpn;

/**
 * JNI-мост к нативной библиотеке hev-socks5-tunnel.
 */
public final class TProxy {
    static {
        // Loading in the static initializer makes the library present before any native method is
        // first called.
        System.loadLibrary("hev-socks5-tunnel");
    }

    private TProxy() {}

    public static final TProxy INSTANCE = new TProxy();

    /** Запускает туннель. */
    public static final native boolean TProxyStartService(String config, int tunFd);

    /** Останавливает туннель. */
    public static final native boolean TProxyStopService();

    /** true, пока туннель запущен. */
    public static final native boolean TProxyIsRunning();

    /** Счётчики туннеля. */
    public static final native long[] TProxyGetStats();
}

/*
 * Stands in for the Android system's side of android.net.VpnService.Builder, which cannot run on the
 * JVM (its addAddress calls Android-only InetAddress methods): a Robolectric shadow that records
 * addresses, routes, DNS servers and disallowed applications, and whose establish() hands back one end
 * of a connected packet socket pair as the tun (stubs/native/tun.c makes the pair). The other end,
 * where a test writes the packets the device sends, is getPeer() of the last established builder.
 * setSession, setMtu and the other plain setters run as Android has them.
 */
package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    static {
        System.loadLibrary("tun");
    }

    private static ShadowVpnServiceBuilder last;

    @RealObject private VpnService.Builder builder;
    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    private final List<String> disallowedApplications = new ArrayList<>();
    private ParcelFileDescriptor peer;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        return addAddress(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
        return addRoute(address.getHostAddress(), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        return addDnsServer(address.getHostAddress());
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApplications.add(packageName);
        return builder;
    }

    /** Both ends start as descriptors of a scratch file, which the socket pair then replaces. */
    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File scratch = File.createTempFile("tun", null);
        ParcelFileDescriptor tun = ParcelFileDescriptor.open(scratch, ParcelFileDescriptor.MODE_READ_WRITE);
        peer = ParcelFileDescriptor.open(scratch, ParcelFileDescriptor.MODE_READ_WRITE);
        scratch.delete();
        if (!socketPair(tun.getFileDescriptor(), peer.getFileDescriptor())) throw new IOException("socketpair");
        last = this;
        return tun;
    }

    private static native boolean socketPair(FileDescriptor tun, FileDescriptor peer);

    @Resetter
    public static void reset() {
        last = null;
    }

    /** The builder whose establish() ran last, or null. */
    public static ShadowVpnServiceBuilder last() {
        return last;
    }

    public ParcelFileDescriptor getPeer() {
        return peer;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public List<String> getRoutes() {
        return routes;
    }

    public List<String> getDnsServers() {
        return dnsServers;
    }

    public List<String> getDisallowedApplications() {
        return disallowedApplications;
    }
}

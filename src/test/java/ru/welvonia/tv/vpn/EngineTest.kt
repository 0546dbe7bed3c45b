/*
 * Starts the core from a one-link profile and checks that its test slot carries a SOCKS5
 * connection to a local exit server. It then starts the tunnel on a tun from the shadowed
 * VpnService builder and checks that the tunnel counts packets written to the tun's peer end. The
 * core is stopped and the exit socket closed in the finally, even when an assertion fails.
 */
package ru.welvonia.tv.vpn

import android.net.VpnService
import host.ShadowVpnServiceBuilder
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvonia.tv.vfcore.Vfcore

/** The engine as the VPN service starts it: core from a profile's config, tunnel on the established tun. */
@RunWith(RobolectricTestRunner::class)
class EngineTest {
    @Test
    fun testSlotReachesProfileServerAndTunnelCountsTunPackets() {
        // A one-shot exit server on an ephemeral loopback port, which answers one HTTP request
        // with a fixed body.
        val exit = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        Thread {
            exit.accept().use { s ->
                val req = s.getInputStream().bufferedReader()
                // Skips the request headers up to the blank line before answering.
                while (req.readLine().isNotEmpty()) Unit
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nпривет".toByteArray())
            }
        }.start()
        val profile = JSONObject().put("format", "links")
            .put("items", JSONArray().put("trojan://pw@127.0.0.1:${exit.localPort}#A"))
        val outbounds = XrayConfig.servers(profile).map { it.outbound }
        // The first outbound is used as the main one, with the full list passed along.
        val json = XrayConfig.build(outbounds[0], outbounds)
        Vfcore.check(json)
        Vfcore.start(json, 0)
        try {
            Socket("127.0.0.1", XrayConfig.TEST_PORT_BASE).use { s ->
                val out = s.getOutputStream()
                val inp = s.getInputStream()
                // SOCKS5 greeting offering only the no-authentication method; the two-byte reply
                // is read and not checked.
                out.write(byteArrayOf(5, 1, 0))
                inp.readNBytes(2)
                val host = "exit.test".toByteArray()
                // SOCKS5 CONNECT to a domain name (address type 3, length-prefixed) on port 80,
                // given as two big-endian bytes.
                out.write(byteArrayOf(5, 1, 0, 3, host.size.toByte()) + host + byteArrayOf(0, 80))
                // The reply is 10 bytes for an IPv4 bound address, and its second byte is 0 on
                // success.
                assertTrue(inp.readNBytes(10)[1] == 0.toByte())
                out.write("GET / HTTP/1.1\r\nHost: exit.test\r\n\r\n".toByteArray())
                assertTrue(String(inp.readAllBytes()).endsWith("привет"))
            }

            val tun = VpnService().Builder().addRoute("0.0.0.0", 1).establish()!!
            assertTrue(TProxy.TProxyStartService("socks5:\n  address: 127.0.0.1\n  port: 10808\n", tun.fd))
            // The shadow builder keeps the other end of the tun, so the test can inject packets.
            val peer = ShadowVpnServiceBuilder.last().peer
            FileOutputStream(peer.fileDescriptor).run {
                write(ByteArray(40))
                write(ByteArray(60))
            }
            val until = System.currentTimeMillis() + 5_000
            // Waits up to 5 s for the first counter to reach 2.
            while (TProxy.TProxyGetStats()[0] < 2 && System.currentTimeMillis() < until) Thread.sleep(10)
            // Two packets, and 100 = 40 + 60 bytes in the second counter, with the last two
            // counters still 0.
            assertArrayEquals(longArrayOf(2, 100, 0, 0), TProxy.TProxyGetStats())
            assertTrue(TProxy.TProxyStopService())
            tun.close()
            peer.close()
        } finally {
            Vfcore.stop()
            exit.close()
        }
    }
}

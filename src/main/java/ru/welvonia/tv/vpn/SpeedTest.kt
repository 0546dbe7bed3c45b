/*
 * Measures download throughput through a SOCKS5 proxy port by fetching a large file over plain
 * HTTP, trying each target in turn. measure picks the target, and download does the SOCKS
 * handshake, sends the request, reads the headers into one buffer and then times the body. The
 * cancelled callback is polled between body reads, so a measurement can end early.
 */
package ru.welvonia.tv.vpn

import android.os.SystemClock
import java.io.EOFException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket

object SpeedTest {

    private const val WARMUP_MS = 250L
    private const val WINDOW_MS = 2_500L

    const val MAX_BYTES = 3_000_000L

    private data class Target(val host: String, val path: String)

    private val TARGETS = listOf(
        Target("speed.cloudflare.com", "/__down?bytes=$MAX_BYTES"),
        Target("cachefly.cachefly.net", "/10mb.test"),
    )

    private fun failed() = Speed(0.0, 0L, System.currentTimeMillis(), false)

    /**
     * Returns the first ok result. Any exception, such as a read timeout or an early EOF from
     * readN, counts as a failure. A failed Speed is returned when every target fails or
     * cancellation comes first.
     */
    fun measure(socksPort: Int, cancelled: () -> Boolean): Speed {
        var best = failed()
        for (target in TARGETS) {
            if (cancelled()) break
            best = runCatching { download(socksPort, target, cancelled) }.getOrElse { failed() }
            if (best.ok) break
        }
        return best
    }

    private fun download(port: Int, target: Target, cancelled: () -> Boolean): Speed {
        Socket().use { socket ->
            socket.connect(InetSocketAddress("", port), 1_000)
            socket.soTimeout = 6_000
            socket.receiveBufferSize = 256 * 1024
            val out = socket.getOutputStream()
            val inp = socket.getInputStream()

            out.write(byteArrayOf(5, 1, 0))
            // This is a SOCKS5 greeting without authentication, and a nonzero second reply byte
            // means the proxy rejected it.
            if (readN(inp, 2)[1] != 0.toByte()) return failed()

            val host = target.host.toByteArray()
            // Connect request that addresses the target by host name on port 80.
            val req = byteArrayOf(5, 1, 0, 3, host.size.toByte()) + host + byteArrayOf(0, 80)
            out.write(req)
            val head = readN(inp, 4)
            if (head[1] != 0.toByte()) return failed()
            // Skip the bound address of the reply, sized by its address type.
            when (head[3].toInt()) {
                1 -> readN(inp, 4 + 2)
                3 -> readN(inp, (inp.read() and 0xFF) + 2)
                4 -> readN(inp, 16 + 2)
                else -> { }
            }

            val started = SystemClock.elapsedRealtime()
            out.write(
                ("GET ${target.path} HTTP/1.1\r\nHost: ${target.host}\r\nConnection: close\r\n" +
                    "User-Agent: WelvoNiaTV\r\nAccept-Encoding: identity\r\n\r\n")
                    .toByteArray()
            )

            val buf = ByteArray(64 * 1024)
            var filled = 0
            var headerEnd = -1
            // Reads until the blank line that ends the headers, and fails on EOF or when 64 KiB
            // fills without one. Body bytes read along with the headers are counted below.
            while (headerEnd < 0) {
                val n = inp.read(buf, filled, buf.size - filled)
                if (n < 0) return failed()
                filled += n
                headerEnd = indexOfHeaderEnd(buf, filled)
                if (headerEnd < 0 && filled == buf.size) return failed()
            }
            val status = String(buf, 0, minOf(filled, 16), Charsets.US_ASCII)
            if (!status.startsWith("HTTP/1.") || !status.contains(" 200")) return failed()
            val firstByteAt = SystemClock.elapsedRealtime()

            var total = (filled - headerEnd).toLong()
            var warmAt = -1L
            var warmBytes = 0L

            // Stops at MAX_BYTES, on cancellation, on EOF, or once 2.5 s have passed since the
            // first byte; a blocked read still waits up to the 6 s socket timeout.
            while (total < MAX_BYTES && !cancelled()) {
                val now = SystemClock.elapsedRealtime()
                if (warmAt < 0 && now - firstByteAt >= WARMUP_MS) {
                    warmAt = now
                    warmBytes = total
                }
                val elapsed = now - firstByteAt
                if (elapsed >= WINDOW_MS) break
                val n = inp.read(buf)
                if (n < 0) break
                total += n
            }
            val end = SystemClock.elapsedRealtime()
            // Leaves out the warm-up. For example, 1,000,000 bytes at warmAt and 3,000,000 at an
            // end 1,000 ms later gives 2,000,000 B/s. If fewer than 300 ms follow the warm-up, all
            // bytes since the first byte are used.
            val (spanBytes, spanMs) = if (warmAt >= 0 && end - warmAt >= 300)
                total - warmBytes to (end - warmAt)
            else
                total to maxOf(end - firstByteAt, 1L)

            return Speed(
                spanBytes * 1000.0 / spanMs,
                firstByteAt - started,
                System.currentTimeMillis(),
                spanBytes > 64 * 1024,
            )
        }
    }

    /**
     * Returns the index just past the first CRLFCRLF within count bytes, for example 4 when the
     * buffer starts with it, or -1 if there is none.
     */
    private fun indexOfHeaderEnd(buf: ByteArray, count: Int): Int {
        for (i in 3 until count) {
            if (buf[i - 3] == '\r'.code.toByte() && buf[i - 2] == '\n'.code.toByte() &&
                buf[i - 1] == '\r'.code.toByte() && buf[i] == '\n'.code.toByte()
            ) return i + 1
        }
        return -1
    }

    private fun readN(stream: InputStream, count: Int): ByteArray {
        val result = ByteArray(count)
        var got = 0
        while (got < count) {
            val n = stream.read(result, got, count - got)
            if (n < 0) throw EOFException()
            got += n
        }
        return result
    }
}

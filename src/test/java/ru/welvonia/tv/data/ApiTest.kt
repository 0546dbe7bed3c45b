/*
 * Points a real Api at a JDK HttpServer on a loopback port. Its pairing handler answers with a
 * fixed status and body chosen by the last path segment. The failure helper turns each failing id
 * into the fields of the ApiException it raises, so one assertion compares status, code, message,
 * retry delay and reason.
 */
package ru.welvonia.tv.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How Api turns a reply into a result or an ApiException; a loopback server answers raw statuses. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /** Pairing id → status and body; -1 = no body. */
    private val replies = mapOf(
        "ok" to (200 to """{"id":"ok"}"""),
        "html" to (200 to "<html>"),
        "busy" to (503 to """{"error":"maintenance","message":"[trace 7]","retryAfterSeconds":30,"reason":"update"}"""),
        "gone" to (404 to null),
        "bad" to (400 to """{"message":" "}"""),
        "many" to (429 to """{"error":"rate_limited","message":"Слишком много попыток."}"""),
    )
    /**
     * Port 0 lets the system pick a free port; Api is built from server.address.port only after
     * start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/tv/v1/pairing/") { ex ->
            val (status, body) = replies.getValue(ex.requestURI.path.substringAfterLast('/'))
            val bytes = body?.toByteArray()
            // A length of -1 tells HttpServer the reply has no body; otherwise the exact byte
            // count is sent.
            ex.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
            bytes?.let { ex.responseBody.write(it) }
            ex.close()
        }
        // Exchanges on a worker, as in the backend stand-in: on the dispatcher thread a reused connection can hang.
        executor = Executors.newCachedThreadPool()
        start()
    }
    private val api = Api("http://127.0.0.1:${server.address.port}")

    @After fun tearDown() = server.stop(0)

    /**
     * A successful call, or an exception of another type, fails at the cast instead of yielding a
     * list.
     */
    private fun failure(id: String): List<Any?> =
        runCatching { api.pairing(id) }.exceptionOrNull()
            .let { it as ApiException }.run { listOf(status, code, message, retryAfterSeconds, reason) }

    @Test fun mapsRepliesToResultsAndErrors() {
        assertEquals("ok", api.pairing("ok").getString("id"))
        // A 200 whose body isn't JSON becomes bad_response. A body's error field becomes the code,
        // otherwise http_<status>. The 503's message is replaced by the generic one and the blank
        // 400 message by one naming the status, while the 429's message is kept. retryAfterSeconds
        // and reason come from the body when sent, otherwise 0 and null.
        assertEquals(listOf(200, "bad_response", "Сервис ответил непонятно. Попробуйте позже.", 0, null), failure("html"))
        assertEquals(listOf(503, "maintenance", "Сервис временно недоступен. Попробуйте позже.", 30, "update"), failure("busy"))
        assertEquals(listOf(404, "http_404", "Сервис временно недоступен. Попробуйте позже.", 0, null), failure("gone"))
        assertEquals(listOf(400, "http_400", "Ошибка запроса (400).", 0, null), failure("bad"))
        assertEquals(listOf(429, "rate_limited", "Слишком много попыток.", 0, null), failure("many"))
    }
}

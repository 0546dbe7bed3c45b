package ru.welvonia.tv.data

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONObject

/** Текст ошибки для пользователя: сообщение сервера, нет связи или общая ошибка. */
fun friendlyError(error: Throwable): String = when (error) {
    is ApiException -> error.message ?: "Ошибка запроса (${error.status})."
    is UnknownHostException, is ConnectException, is SocketTimeoutException, is SSLException ->
        "Нет связи с сервером. Проверьте интернет."
    else -> "Что-то пошло не так. Попробуйте позже."
}

internal fun JSONObject.str(k: String): String? = ModelsKt.str(this, k)

internal fun JSONObject.time(k: String): Long? = ModelsKt.time(this, k)

fun formatPrice(cents: Long, currency: String): String = ModelsKt.formatPrice(cents, currency)

fun parseIso(s: String?): Long? = ModelsKt.parseIso(s)

package ru.welvonia.tv.vpn

import org.json.JSONObject

/**
 * Один сервер из подписки: ключ, имя, страна, заголовок и готовый outbound.
 * [adFree] — сервер помечен как безрекламный; при близкой скорости он
 * поднимается в начало списка.
 */
data class ServerEntry(
    val key: String,
    val name: String,
    val country: String,
    val title: String,
    val adFree: Boolean,
    /** Локация, к которой относится сервер. */
    val location: String,
    val outbound: JSONObject,
)

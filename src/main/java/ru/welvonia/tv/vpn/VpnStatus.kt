package ru.welvonia.tv.vpn

import android.content.Context
import android.content.Intent
import org.json.JSONObject
import ru.welvonia.tv.data.Store

/**
 * Снимок состояния подключения, сохраняемый в [Store] и публикуемый
 * broadcast'ом с действием [ACTION].
 *
 * @param state текущее состояние (см. [State]).
 * @param message текст сообщения (например, ошибки).
 * @param server название подключённого сервера.
 * @param since момент перехода в текущее состояние.
 * @param serverKey ключ текущего сервера.
 */
data class VpnStatus(
    val state: State,
    val message: String? = null,
    val server: String? = null,
    val since: Long = System.currentTimeMillis(),
    val serverKey: String? = null,
) {
    /** Жизненный цикл подключения, видимый UI. */
    enum class State { STOPPED, CONNECTING, CONNECTED, RECONNECTING, ERROR, EXPIRED }

    fun toJson(): JSONObject = JSONObject()
        .put("state", state.name)
        .put("message", message)
        .put("server", server)
        .put("since", since)
        .put("serverKey", serverKey)

    companion object {
        const val ACTION = "ru.welvonia.tv.VPN_STATUS"

        fun read(store: Store): VpnStatus {
            // No saved file yet means STOPPED.
            val j = store.getJson("vpn_status.json") ?: return VpnStatus(State.STOPPED)
            // An unknown or missing state name falls back to STOPPED instead of throwing; a
            // missing "since" reads as 0.
            return VpnStatus(
                state = runCatching { State.valueOf(j.optString("state")) }.getOrDefault(State.STOPPED),
                message = j.optString("message").takeUnless { it.isEmpty() || it == "null" },
                server = j.optString("server").takeUnless { it.isEmpty() || it == "null" },
                since = j.optLong("since"),
                serverKey = j.optString("serverKey").takeIf { it.isNotEmpty() && it != "null" },
            )
        }

        /**
         * Актуальный снимок для UI. Если store говорит «up/error», но служба
         * уже не запущена, это на самом деле STOPPED — отдаём его.
         */
        fun current(context: Context, store: Store): VpnStatus {
            val st = read(store)
            val upLike = st.state == State.CONNECTED || st.state == State.CONNECTING ||
                st.state == State.RECONNECTING || st.state == State.ERROR
            // A stored active state, ERROR included, is stale once the service is no longer
            // running, so the UI gets a fresh STOPPED snapshot with the current time.
            return if (upLike && !VpnController.isRunning(context)) VpnStatus(State.STOPPED) else st
        }

        /**
         * Сохранить статус и разослать broadcast. Явный intent с `setPackage` —
         * доставляется только внутри нашего пакета.
         */
        fun publish(context: Context, store: Store, status: VpnStatus) {
            store.putJson("vpn_status.json", status.toJson())
            // The store is written before the broadcast so that receivers calling read() already
            // see this status.
            context.sendBroadcast(Intent(ACTION).setPackage(context.packageName))
        }
    }
}

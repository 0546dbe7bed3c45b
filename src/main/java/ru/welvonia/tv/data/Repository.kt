package ru.welvonia.tv.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Единая точка данных.
 *
 * Держит устройство зарегистрированным: 401 «unauthorized» на любом вызове
 * запускает повторную регистрацию, последний известный статус доступен с диска
 * без сети.
 */
class Repository private constructor(private val context: Context) {

    val store = Store(context)
    private val api = Api()
    private val registerLock = Mutex()

    /** Флаг из ответа последней регистрации. */
    @Volatile
    var lastRegistrationRestored: Boolean = false
        private set

    /** Последний известный статус с диска (без сети). */
    fun cachedState(): TvState? =
        store.getJson(KEY_STATE)?.let { runCatching { TvState.parse(it) }.getOrNull() }

    /** Свежий статус с сервера; персистит и отдаёт. */
    suspend fun refreshState(): TvState = authed { a -> saveState(a.state()) }

    /** Профиль подписки с сервера; кэшируется с меткой времени. */
    suspend fun fetchProfile(): JSONObject = authed { a ->
        val raw = a.profile().put("fetchedAt", System.currentTimeMillis())
        store.putJson(KEY_PROFILE, raw)
        raw
    }

    fun cachedProfile(): JSONObject? = store.getJson(KEY_PROFILE)

    suspend fun update(): UpdateInfo? = authed { a ->
        UpdateInfo.parse(a.update().optJSONObject("update"))
    }

    suspend fun plans(): List<Plan> = authed { a ->
        Plan.parseAll(a.plans().optJSONArray("plans"))
    }

    /**
     * Ссылка на оплату выбранного тарифа способом `"sbp"`. [cardUrl] — `null`,
     * если сервер его не прислал или прислал пустым; [method] по умолчанию
     * `"checkout"`.
     */
    suspend fun paymentLink(planId: String): PaymentLink = authed { a ->
        val o = a.paymentLink(planId, method = "sbp")
        PaymentLink(
            url = o.getString("url"),
            expiresAt = parseIso(o.optString("expiresAt")),
            plan = Plan.parseAll(JSONArray().put(o.getJSONObject("plan"))).first(),
            cardUrl = if (o.isNull("cardUrl")) null else o.optString("cardUrl").takeIf { it.isNotEmpty() },
            method = o.optString("method", "checkout"),
        )
    }

    /**
     * Активация промокода на сервере; состояние из ответа сразу сохраняется.
     */
    suspend fun redeem(code: String): PromoResult = authed { a ->
        val o = a.redeem(code)
        PromoResult(
            outcome = o.optString("outcome"),
            days = o.optInt("days"),
            state = saveState(o.getJSONObject("state")),
        )
    }

    // ---- привязка телефона (pairing) ----

    /** Начать привязку: описание привязки и deepLink. */
    suspend fun startPairing(): Pair<Pairing, String> = authed { a ->
        val o = a.startPairing()
        Pair(Pairing.parse(o.getJSONObject("pairing")), o.getString("deepLink"))
    }

    /** Текущее состояние привязки. */
    suspend fun pairing(code: String): Pairing = authed { a ->
        Pairing.parse(a.pairing(code))
    }

    /**
     * Подтвердить привязку; состояние из ответа сохраняется.
     */
    suspend fun confirmPairing(code: String): Pair<Pairing, TvState> = authed { a ->
        val o = a.confirmPairing(code)
        val pairing = Pairing.parse(o.getJSONObject("pairing"))
        Pair(pairing, saveState(o.getJSONObject("state")))
    }

    /** Отменить ожидание привязки. */
    suspend fun cancelPairing(code: String): Pairing = authed { a ->
        Pairing.parse(a.cancelPairing(code))
    }

    /**
     * The lock serializes registrations; a caller that waited on it while another one stored a new
     * token takes that token and its state instead of registering again.
     */
    private suspend fun register(): TvState = registerLock.withLock {
        store.token?.let { t -> cachedState()?.let { api.token = t; return@withLock it } }
        val (token, reg) = api.register(DeviceInfo.INSTANCE.installId(store), DeviceInfo.INSTANCE.fingerprint(context))
        // Both copies must change: authed reads the stored one, and the client sends the in-memory
        // one.
        store.token = token
        api.token = token
        lastRegistrationRestored = reg.first
        saveState(reg.second)
    }

    /** Сбрасывает токен и профиль и регистрирует устройство заново. */
    suspend fun startOver(): TvState = withContext(Dispatchers.IO) {
        store.token = null
        api.token = null
        store.putJson(KEY_PROFILE, null)
        register()
    }

    /**
     * Выполняет вызов с гарантированным токеном. На 401 «unauthorized»
     * повторяет вызов с сохранённым токеном, если он отличается от текущего,
     * иначе сбрасывает токен, регистрируется заново и повторяет вызов.
     */
    private suspend fun <T> authed(block: (Api) -> T): T = withContext(Dispatchers.IO) {
        // The stored token wins over the one in memory, so a token saved by a concurrent
        // registration is picked up.
        store.token?.let { api.token = it }
        if (api.token == null) register()
        val sent = api.token
        try {
            return@withContext block(api)
        } catch (e: ApiException) {
            // Only a 401 with code "unauthorized" falls through to recovery; every other failure
            // propagates unchanged.
            if (e.status != 401 || e.code != "unauthorized") throw e
        }
        // While this call ran, another coroutine may have re-registered and stored a new token
        // (into the shared client too, so it is compared with the one this call sent); retrying
        // with it avoids a second registration.
        store.token?.let { if (it != sent) { api.token = it; return@withContext block(api) } }
        store.token = null
        api.token = null
        register()
        // A failure after re-registration propagates; there is no further retry.
        block(api)
    }

    /** Сохраняет стейт на диск и возвращает его разобранным. */
    private fun saveState(obj: JSONObject): TvState {
        // Written before parsing: an unparseable state still replaces the cache, and cachedState
        // then yields null.
        store.putJson(KEY_STATE, obj)
        return TvState.parse(obj)
    }

    companion object {
        private const val KEY_STATE = "state.json"
        private const val KEY_PROFILE = "profile.json"

        @Volatile private var instance: Repository? = null
        fun get(context: Context): Repository = instance ?: synchronized(this) {
            // Only the application context is kept, so the singleton holds no Activity.
            instance ?: Repository(context.applicationContext).also { instance = it }
        }
    }
}

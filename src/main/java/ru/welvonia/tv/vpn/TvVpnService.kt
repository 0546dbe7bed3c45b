package ru.welvonia.tv.vpn

import android.app.Notification
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import ru.welvonia.tv.App
import ru.welvonia.tv.R
import ru.welvonia.tv.data.Repository
import ru.welvonia.tv.data.Store
import ru.welvonia.tv.vfcore.Vfcore

/**
 * Служба VPN: движок Xray (через [Vfcore]) и туннель hev-socks5-tunnel (через [TProxy])
 * поверх TUN-интерфейса. Команды приходят от [VpnController]: START, STOP, RECONNECT, SPEEDTEST.
 *
 * Цикл движка: подписка → профиль → серверы по [ServerPicker.order] → первый, на котором
 * движок стартовал, → CONNECTED; дальше ждёт пробуждений из [wakeups] и перезапускается.
 */
class TvVpnService : VpnService() {

    val store: Store by lazy { Store(this) }

    /** Растёт на каждый (пере)запуск движка; замер скорости бросает работу, когда он сменился. */
    @Volatile
    var engineGeneration: Int = 0

    /** Причины перезапустить движок: смена сети, переподключение, сервер быстрее. */
    val wakeups = Channel<String>(Channel.CONFLATED)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var engine: Job? = null
    private var speedRun: Job? = null
    private var status = VpnStatus(VpnStatus.State.CONNECTING)
    @Volatile private var tun: ParcelFileDescriptor? = null
    private var watcher: WatchNetworkCallback? = null
    private var entries: List<ServerEntry> = emptyList()
    private var current: ServerEntry? = null

    /** Серверы, на которых движок не стартовал: в следующий раз их пробуют последними. */
    private val failed = mutableSetOf<String>()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_STOP -> stop(VpnStatus(VpnStatus.State.STOPPED))
            ACTION_RECONNECT ->
                if (engine != null) wakeups.trySend(intent.getStringExtra("reason") ?: "reconnect") else start()
            ACTION_SPEEDTEST -> speedTest()
            // START, or the system starting the VPN after a restart of the process.
            else -> start()
        }
        return START_STICKY
    }

    override fun onRevoke() {
        stop(VpnStatus(VpnStatus.State.STOPPED, message = getString(R.string.vpn_revoked)))
    }

    override fun onDestroy() {
        if (engine != null) shutdown()
        scope.cancel()
        super.onDestroy()
    }

    private fun start() {
        if (engine != null) {
            // Already running: only the foreground notice is renewed.
            startForeground(NOTICE_ID, notice(status))
            return
        }
        show(VpnStatus(VpnStatus.State.CONNECTING))
        watchNetwork()
        engine = scope.launch { run() }
    }

    private suspend fun run() {
        while (true) {
            try {
                connect()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w(TAG, "connect failed", e)
                fail(R.string.vpn_problem)
            }
            var reason: String? = null
            while (reason == null) {
                writeStats()
                reason = withTimeoutOrNull(STATS_MS) { wakeups.receive() }
            }
            Log.i(TAG, "restart: $reason")
            show(VpnStatus(VpnStatus.State.RECONNECTING, server = current?.name, serverKey = current?.key))
        }
    }

    private suspend fun connect() {
        val repository = Repository.get(this)
        // Offline, the last known state and profile are used.
        val state = runCatching { repository.refreshState() }.getOrNull() ?: repository.cachedState()
        if (state != null && !state.subscription.active) {
            stop(VpnStatus(VpnStatus.State.EXPIRED, message = getString(R.string.vpn_expired)))
            return
        }
        val profile = runCatching { repository.fetchProfile() }.getOrNull() ?: repository.cachedProfile()
        entries = profile?.let { ServerCatalog.INSTANCE.entries(XrayConfig.servers(it)) }.orEmpty()
        if (entries.isEmpty()) return fail(R.string.vpn_no_servers)

        val speeds = Speed.parseAll(store.getJson(Store.SPEED))
        // Slot i of the config tests entries[i].
        val resolved = withContext(Dispatchers.IO) { resolveAll(entries) }
        for (entry in ServerPicker.order(entries, store.serverChoice, speeds, failed)) {
            val config = XrayConfig.build(resolved[entries.indexOf(entry)], allOutbounds = resolved)
            try {
                withContext(Dispatchers.IO) { startEngine(config) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Log.w(TAG, "engine refused ${entry.key}", e)
                failed += entry.key
                continue
            }
            failed -= entry.key
            withContext(Dispatchers.IO) { startTunnel() }
            current = entry
            show(VpnStatus(VpnStatus.State.CONNECTED, server = entry.name, serverKey = entry.key))
            if (store.bootCheck || ServerPicker.needsTest(entries, speeds, System.currentTimeMillis())) speedTest()
            return
        }
        fail(R.string.vpn_server_unreachable)
    }

    private fun startEngine(config: String) {
        if (Vfcore.isRunning()) Vfcore.stop()
        Vfcore.check(config)
        engineGeneration++
        Vfcore.start(config, 0L)
    }

    /** TUN-интерфейс на всё IPv4, кроме [Routes.EXCLUDED]; сокеты самого приложения идут мимо. */
    private fun startTunnel() {
        if (tun != null) return
        val builder = Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(MTU)
            .addAddress(TUN_ADDRESS, 32)
            .addDisallowedApplication(packageName)
        for (r in Routes.INSTANCE.ipv4()) builder.addRoute(r.first, r.second)
        val fd = builder.establish() ?: error("VPN is not prepared")
        tun = fd
        check(TProxy.TProxyStartService(TUNNEL_CONFIG, fd.fd)) { "tunnel did not start" }
    }

    private fun fail(message: Int) {
        show(VpnStatus(VpnStatus.State.ERROR, message = getString(message)))
    }

    /** Замер скорости по тестовым слотам движка; потом, если есть сервер быстрее, переключение. */
    private fun speedTest() {
        if (speedRun?.isActive == true || current == null) return
        val list = entries.take(XrayConfig.MAX_TESTS)
        val generation = engineGeneration
        speedRun = scope.launch {
            val results = mutableMapOf<String, Speed>()
            withContext(Dispatchers.IO) {
                for ((i, entry) in list.withIndex()) {
                    progress(true, i, list.size)
                    val speed = measureSpeed(this@TvVpnService, i, generation)
                    if (engineGeneration != generation || !store.wantConnected) break
                    results[entry.key] = speed
                }
            }
            progress(false, results.size, list.size)
            if (results.isEmpty()) return@launch
            val old = Speed.parseAll(store.getJson(Store.SPEED))
            val servers = JSONObject()
            for ((key, speed) in old) servers.put(key, speed.toJson())
            for ((key, speed) in results) servers.put(key, ServerPicker.blend(old[key], speed).toJson())
            store.putJson(Store.SPEED, JSONObject().put("at", System.currentTimeMillis()).put("servers", servers))
            // The open screen refreshes on the status broadcast.
            VpnStatus.publish(this@TvVpnService, store, status)
            val speeds = Speed.parseAll(store.getJson(Store.SPEED))
            if (store.bootCheck) {
                // The location kept at power-on is dropped for auto when it turned out slow.
                store.bootCheck = false
                val choice = ServerPicker.bootChoice(store.serverChoice, entries, speeds)
                if (choice != store.serverChoice) {
                    store.serverChoice = choice
                    wakeups.trySend("slow at power-on")
                    return@launch
                }
            }
            if (ServerPicker.better(current?.key, entries, store.serverChoice, speeds) != null) {
                wakeups.trySend("faster server")
            }
        }
    }

    private fun progress(running: Boolean, done: Int, total: Int) {
        store.putJson(
            Store.SPEED_RUN,
            JSONObject().put("running", running).put("at", System.currentTimeMillis())
                .put("done", done).put("total", total),
        )
    }

    /** Трафик туннеля ([TProxy.TProxyGetStats]: пакеты и байты туда и обратно) для экрана настроек. */
    private fun writeStats() {
        if (tun == null) return
        val s = runCatching { TProxy.TProxyGetStats() }.getOrNull() ?: return
        store.put(Store.VPN_STATS, "↑ ${size(s[1])} (${s[0]} пакетов), ↓ ${size(s[3])} (${s[2]} пакетов)")
    }

    private fun size(bytes: Long): String = when {
        bytes < 1024 -> "$bytes Б"
        bytes < 1024 * 1024 -> String.format(RU, "%.1f КБ", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(RU, "%.1f МБ", bytes / 1024.0 / 1024)
        else -> String.format(RU, "%.1f ГБ", bytes / 1024.0 / 1024 / 1024)
    }

    private fun watchNetwork() {
        val manager = getSystemService(ConnectivityManager::class.java)!!
        val callback = WatchNetworkCallback(manager, this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) manager.registerDefaultNetworkCallback(callback)
        else manager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
        watcher = callback
    }

    private fun stop(last: VpnStatus) {
        engine?.cancel()
        engine = null
        speedRun?.cancel()
        speedRun = null
        shutdown()
        status = last
        VpnStatus.publish(this, store, last)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /** Останавливает движок и туннель, закрывает TUN и снимает слежение за сетью. */
    private fun shutdown() {
        // A running speed test sees the new generation and ends.
        engineGeneration++
        if (current != null) runCatching { Vfcore.stop() }
        current = null
        tun?.let { fd ->
            runCatching { TProxy.TProxyStopService() }
            runCatching { fd.close() }
        }
        tun = null
        watcher?.let { w -> runCatching { getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(w) } }
        watcher = null
    }

    private fun show(next: VpnStatus) {
        status = next
        VpnStatus.publish(this, store, next)
        startForeground(NOTICE_ID, notice(next))
    }

    private fun notice(s: VpnStatus): Notification {
        val text = when (s.state) {
            VpnStatus.State.CONNECTED -> listOfNotNull(getString(R.string.vpn_connected), s.server).joinToString(" · ")
            VpnStatus.State.CONNECTING, VpnStatus.State.RECONNECTING -> getString(R.string.vpn_connecting)
            else -> s.message ?: getString(R.string.vpn_problem)
        }
        @Suppress("DEPRECATION")
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, App.CHANNEL_VPN)
        else Notification.Builder(this)
        return builder
            .setSmallIcon(R.drawable.ic_stat_vpn)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "WelvoNiaVpn"
        const val ACTION_STOP = "ru.welvonia.tv.STOP"
        const val ACTION_RECONNECT = "ru.welvonia.tv.RECONNECT"
        const val ACTION_SPEEDTEST = "ru.welvonia.tv.SPEEDTEST"
        private const val NOTICE_ID = 1
        private const val STATS_MS = 10_000L
        private val RU = Locale("ru")

        /** Адрес и MTU интерфейса: значения по умолчанию hev-socks5-tunnel, один и тот же в обоих местах. */
        private const val TUN_ADDRESS = "198.18.0.1"
        private const val MTU = 8500
        private val TUNNEL_CONFIG = """
            tunnel:
              mtu: $MTU
              ipv4: $TUN_ADDRESS
            socks5:
              port: ${XrayConfig.SOCKS_PORT}
              address: 127.0.0.1
              udp: 'udp'
        """.trimIndent()
    }
}

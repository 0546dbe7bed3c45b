/*
 * Starts, stops and signals TvVpnService through intents with custom actions, and keeps
 * Store.wantConnected as the record of whether the user wants the tunnel. Calls other than start
 * send an intent only when that flag, and for some the service's running state, allow it.
 */
package ru.welvonia.tv.vpn

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import ru.welvonia.tv.boot.AutoStart
import ru.welvonia.tv.data.Store

object VpnController {

    /**
     * Looks for TvVpnService with a nonzero pid in the running-service list; any error is treated
     * as running.
     */
    fun isRunning(context: Context): Boolean = try {
        val manager = context.getSystemService(ActivityManager::class.java)!!
        @Suppress("DEPRECATION")
        manager.getRunningServices(Int.MAX_VALUE).any {
            it.service.className == TvVpnService::class.java.name && it.pid != 0
        }
    } catch (_: Throwable) {
        true
    }

    fun start(context: Context): Boolean {
        // A non-null consent intent means the user hasn't granted VPN permission yet, so nothing
        // is changed.
        if (VpnService.prepare(context) != null) return false
        Store(context).wantConnected = true
        val intent = Intent(context, TvVpnService::class.java).setAction("ru.welvonia.tv.START")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
        else context.startService(intent)
        VpnWatchdog.arm(context)
        AutoStart.INSTANCE.schedule(context)
        return true
    }

    fun ensureRunning(context: Context): Boolean {
        val store = Store(context)
        // Skips when the user doesn't want a connection, the service already runs, or the status
        // is EXPIRED; a failing start yields false.
        if (!store.wantConnected || isRunning(context)) return false
        if (VpnStatus.read(store).state == VpnStatus.State.EXPIRED) return false
        return runCatching { start(context) }.getOrDefault(false)
    }

    fun stop(context: Context) {
        val store = Store(context)
        // The flag and the watchdog are cleared before the early returns, so no later
        // ensureRunning restarts the service.
        store.wantConnected = false
        VpnWatchdog.cancel(context)
        if (VpnStatus.read(store).state == VpnStatus.State.STOPPED) return
        if (!isRunning(context)) return
        runCatching {
            context.startService(Intent(context, TvVpnService::class.java).setAction("ru.welvonia.tv.STOP"))
        }
    }

    fun reconnect(context: Context, reason: String = "reconnect") {
        if (!Store(context).wantConnected) return
        runCatching {
            context.startService(Intent(context, TvVpnService::class.java)
                .setAction("ru.welvonia.tv.RECONNECT")
                .putExtra("reason", reason))
        }
    }

    fun speedTest(context: Context) {
        if (!Store(context).wantConnected || !isRunning(context)) return
        runCatching {
            context.startService(Intent(context, TvVpnService::class.java)
                .setAction("ru.welvonia.tv.SPEEDTEST"))
        }
    }

    fun choose(context: Context, choice: String) {
        val store = Store(context)
        // reconnect does nothing when no connection is wanted, so in that case the choice is only
        // saved.
        store.serverChoice = choice
        store.bootCheck = false
        reconnect(context, "server")
    }
}

/*
 * Keeps the VPN up by having AlarmManager send a broadcast to this receiver about every two
 * minutes. Each delivery reads the stored wish to stay connected and either asks VpnController to
 * ensure the tunnel runs or cancels the alarm. Companion.arm starts the cycle and cancel stops it;
 * both build the same PendingIntent, so cancel matches what arm set.
 */
package ru.welvonia.tv.vpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import ru.welvonia.tv.data.Store;

// Сторож VPN: пока пользователь хочет быть подключён, AlarmManager примерно раз в 2 минуты
// будит этот приёмник, и тот зовёт VpnController.ensureRunning; иначе будильник снимается.
public final class VpnWatchdog extends BroadcastReceiver {
    /**
     * Period between ticks; because the alarm is inexact, the system may batch or delay
     * deliveries.
     */
    private static final long INTERVAL_MS = 2 * 60_000L;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        private final PendingIntent pending(Context ctx) {
            // Fixed request code 0 and an explicit intent to this class make every call yield a
            // matching PendingIntent, which AlarmManager.cancel needs to remove the alarm set by
            // arm.
            return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, VpnWatchdog.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /** Ставит повторяющийся будильник (первый тик — через INTERVAL_MS). */
        public final void arm(Context ctx) {
            // Any failure from the alarm service is swallowed, so arming never throws to the
            // caller.
            try {
                AlarmManager am = (AlarmManager) ctx.getSystemService(AlarmManager.class);
                long first = SystemClock.elapsedRealtime() + INTERVAL_MS;
                // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so a due
                // tick waits until the device wakes.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, first, INTERVAL_MS, pending(ctx));
            } catch (Throwable e) {
                // ignore
            }
        }

        /** Снимает будильник сторожа. */
        public final void cancel(Context ctx) {
            try {
                AlarmManager am = (AlarmManager) ctx.getSystemService(AlarmManager.class);
                am.cancel(pending(ctx));
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public static void arm(Context ctx) {
        Companion.arm(ctx);
    }

    public static void cancel(Context ctx) {
        Companion.cancel(ctx);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Пока пользователь хочет быть подключён — поднимаем VPN, иначе снимаем сторожа.
        if (!new Store(ctx).getWantConnected()) {
            // Cancelling here ends the cycle once the user no longer wants a connection, and no
            // further ticks arrive until arm is called again.
            Companion.cancel(ctx);
            return;
        }
        VpnController.INSTANCE.ensureRunning(ctx);
    }
}

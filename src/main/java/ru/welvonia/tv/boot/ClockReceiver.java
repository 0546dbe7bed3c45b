package ru.welvonia.tv.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Avisos del reloj: revisa el VPN y programa el job periódico.
 */
public final class ClockReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        AutoStart.INSTANCE.run(ctx, "clock");
        // Reschedules in case the periodic job is gone; a pending job is kept.
        AutoStart.INSTANCE.schedule(ctx);
    }
}

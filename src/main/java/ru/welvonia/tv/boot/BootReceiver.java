package ru.welvonia.tv.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Al actualizarse la app o al encender, revisa el VPN y programa el job periódico.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        // An app update is not a power-on. afterUpdate records the boot id and restarts the VPN
        // only if it is wanted.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            AutoStart.INSTANCE.afterUpdate(ctx);
        } else {
            AutoStart.INSTANCE.run(ctx, "boot");
        }
        // Runs after every broadcast; an already pending job is kept.
        AutoStart.INSTANCE.schedule(ctx);
    }
}

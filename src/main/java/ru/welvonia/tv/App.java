package ru.welvonia.tv;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Aplicación: crea el canal de notificaciones del VPN.
 */
public final class App extends Application {

    /** El canal en el que se apoya el aviso del VPN. */
    public static final String CHANNEL_VPN = "vpn";

    public static final Companion Companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android 8.0 (API 26), so older releases create
        // none and post the VPN notice without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // IMPORTANCE_LOW shows the ongoing VPN notice without sound.
            NotificationChannel c = new NotificationChannel(
                    CHANNEL_VPN, getString(R.string.channel_vpn),
                    NotificationManager.IMPORTANCE_LOW);
            c.setShowBadge(false);
            nm.createNotificationChannel(c);
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}

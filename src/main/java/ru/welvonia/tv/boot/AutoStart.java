package ru.welvonia.tv.boot;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.welvonia.tv.data.Store;
import ru.welvonia.tv.vpn.ServerCatalog;
import ru.welvonia.tv.vpn.ServerPicker;
import ru.welvonia.tv.vpn.Speed;
import ru.welvonia.tv.vpn.VpnController;
import ru.welvonia.tv.vpn.XrayConfig;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Vuelve a levantar el VPN tras un encendido, una actualización de la app o un aviso del
 * reloj, si el usuario lo dejó conectado.
 *
 * Quién llama: AutoStartJob, BootReceiver y ClockReceiver.
 */
public final class AutoStart {

    private static final String TAG = "WelvoNiaBoot";
    private static final int JOB_ID = 4201;
    /**
     * 15 × 60,000 = 900,000 ms, the shortest period JobScheduler allows for a periodic job.
     */
    private static final long JOB_PERIOD_MS = 15 * 60_000L;

    /** Tras levantar el VPN en un encendido, durante este tiempo no se revisa el túnel. */
    private static final long SETTLE_MS = 30_000L;

    public static final AutoStart INSTANCE = new AutoStart();

    /** Momento (elapsedRealtime) en que se levantó el VPN en el último encendido. */
    private static long startedAt = -SETTLE_MS;

    private AutoStart() {}

    /** Un id de este encendido: el boot_id del kernel o, si no se puede leer, el contador
     *  de arranques. */
    private String bootId(Context ctx) {
        try {
            // boot_id is new on every kernel boot. trim drops the trailing newline, and an empty
            // read falls through to the boot counter.
            String id = StringsKt.trim(FilesKt.readText(new File("/proc/sys/kernel/random/boot_id"), Charsets.UTF_8)).toString();
            if (id.length() > 0) return id;
        } catch (Throwable ignore) {
        }
        try {
            // The "count:" prefix keeps counter values apart from boot_id values. If neither
            // source can be read, the result is null and no run counts as a new boot.
            return "count:" + Settings.Global.getInt(ctx.getContentResolver(), "boot_count");
        } catch (Throwable ignore) {
            return null;
        }
    }

    /** Al encender deja que ServerPicker elija el servidor; si cambia lo guarda, y marca
     *  boot_check salvo que quede en auto. */
    private void chooseAtBoot(Store s) throws JSONException {
        String pinned = s.getServerChoice();
        JSONObject profile = s.getJson(Store.PROFILE);
        List servers = profile != null
                ? ServerCatalog.INSTANCE.entries(XrayConfig.INSTANCE.servers(profile))
                : null;
        // With no profile or no entries, the picker gets an empty list instead of null.
        if (servers == null) servers = CollectionsKt.emptyList();
        String chosen = ServerPicker.INSTANCE.bootChoice(pinned, servers,
                Speed.Companion.parseAll(s.getJson(Store.SPEED)));
        if (!Intrinsics.areEqual(chosen, pinned)) {
            Log.i(TAG, "power-on: " + pinned + " is not fast, starting on auto");
            s.setServerChoice(chosen);
        }
        // boot_check is set only when a specific server stays chosen; "auto" clears it.
        s.setBootCheck(!Intrinsics.areEqual(chosen, "auto"));
    }

    /** Tras actualizar la app: guarda la marca del encendido y, si el usuario quería el VPN
     *  conectado, lo levanta. */
    public synchronized void afterUpdate(Context ctx) {
        Store s = new Store(ctx);
        String id = bootId(ctx);
        // Recording this boot here means the next run in the same boot is not taken for a fresh
        // power-on.
        if (id != null) s.put(Store.LAST_BOOT, id);
        if (s.getWantConnected()) {
            try { VpnController.INSTANCE.start(ctx); } catch (Throwable ignore) {}
        }
    }

    /** En un encendido nuevo levanta el VPN; si no, lo vuelve a levantar si se cayó. */
    public synchronized void run(Context ctx, String why) {
        // Synchronized on INSTANCE, so a boot broadcast and the job cannot both see a new boot and
        // both start the VPN.
        Store s = new Store(ctx);
        String id = bootId(ctx);
        String seen = s.get(Store.LAST_BOOT);
        /* Solo cuenta como encendido nuevo si hay id y difiere del guardado. */
        boolean firstOfBoot = isNewBoot(id, seen);
        // The id is saved even when seen is null. The very first run only records it, and the next
        // boot is then detected.
        if (id != null && !id.equals(seen)) s.put(Store.LAST_BOOT, id);

        // LAST_BOOT is updated before this return, so boots are tracked while the VPN is off too.
        if (!s.getWantConnected()) return; // apagado a propósito

        if (firstOfBoot) {
            Log.i(TAG, "power-on, woken by " + why + ": starting the VPN");
            try { chooseAtBoot(s); } catch (Throwable ignore) {}
            if (!VpnController.INSTANCE.isRunning(ctx)) {
                try { VpnController.INSTANCE.start(ctx); } catch (Throwable ignore) {}
            }
            // Starts the settle window. startedAt is static, so it lasts only for this process. It
            // begins at -SETTLE_MS so a new process skips the wait: 5,000 − (−30,000) = 35,000 >
            // 30,000.
            startedAt = SystemClock.elapsedRealtime();
            return;
        }
        /* Pasado SETTLE_MS, ensureRunning levanta el túnel si estaba caído. */
        if (SystemClock.elapsedRealtime() - startedAt > SETTLE_MS && VpnController.INSTANCE.ensureRunning(ctx)) {
            Log.i(TAG, "tunnel was down, started again by " + why);
        }
    }

    /** Programa el job periódico si no está ya programado. */
    public void schedule(Context ctx) {
        try {
            JobScheduler js = ctx.getSystemService(JobScheduler.class);
            // schedule replaces a job with the same id and restarts its period, so an already
            // pending job is left alone.
            if (js.getPendingJob(JOB_ID) != null) return;
            js.schedule(new JobInfo.Builder(JOB_ID,
                    new ComponentName(ctx, AutoStartJob.class))
                    .setPeriodic(JOB_PERIOD_MS)
                    .setPersisted(true)
                    .build());
        } catch (Throwable ignore) {
        }
    }

    /** Encendido nuevo solo si ambas marcas existen y son distintas. */
    public boolean isNewBoot(String id, String seen) {
        // A null on either side counts as not new: id "x" with seen null gives false.
        return id != null && seen != null && !id.equals(seen);
    }
}

package ru.welvonia.tv.data;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Valores guardados entre sesiones, un archivo por clave bajo files/store.
 */
public final class Store {

    public static final String TOKEN = "token";
    public static final String INSTALL_ID = "install_id";
    public static final String PROFILE = "profile.json";
    public static final String SPEED = "speed.json";
    public static final String PLANET = "planet_animation";
    public static final String STATE = "state.json";
    public static final String LAST_BOOT = "last_boot";
    public static final String BOOT_CHECK = "boot_check";
    public static final String WANT = "want_connected";
    public static final String CHOICE = "server_choice";
    public static final String VPN_STATUS = "vpn_status.json";
    public static final String SPEED_RUN = "speed_run.json";
    public static final String VPN_STATS = "vpn_stats";

    public static final Companion Companion = new Companion();

    private final File dir;

    public Store(Context ctx) {
        // The application context gives the same directory whatever Context is passed. An existing
        // directory is left as it is.
        File d = new File(ctx.getApplicationContext().getFilesDir(), "store");
        d.mkdirs();
        this.dir = d;
    }

    public String get(String key) {
        try {
            // The key is the file name, so a key must be a valid single file name.
            File f = new File(dir, key);
            // A missing file reads as null, and callers take null as unset.
            return f.exists() ? FilesKt.readText(f, Charsets.UTF_8) : null;
        } catch (Throwable ignore) {
            /* Si no se puede leer, es como si no existiera. */
            return null;
        }
    }

    public void put(String key, String value) {
        File f = new File(dir, key);
        // Putting null deletes the file, so null and never set read back the same.
        if (value == null) {
            f.delete();
            return;
        }
        /* Se escribe a un .tmp y se renombra, para no dejar el archivo a medias. */
        File tmp = new File(dir, key + ".tmp" + android.os.Process.myPid());
        FilesKt.writeText(tmp, value, Charsets.UTF_8);
        // If the rename onto an existing file fails, the old file is deleted and the rename is
        // tried once more.
        if (!tmp.renameTo(f)) {
            f.delete();
            tmp.renameTo(f);
        }
    }

    public JSONObject getJson(String key) {
        String s = get(key);
        if (s == null) return null;
        try {
            // Text that is not valid JSON reads as absent.
            return new JSONObject(s);
        } catch (Throwable ignore) {
            return null;
        }
    }

    public void putJson(String key, JSONObject v) {
        put(key, v != null ? v.toString() : null);
    }

    public String getToken() {
        return get(TOKEN);
    }

    public void setToken(String token) {
        put(TOKEN, token);
    }

    /** La animación del planeta: activa salvo que se haya guardado "0". */
    public boolean getPlanetAnimation() {
        return !Intrinsics.areEqual(get(PLANET), "0");
    }

    public void setPlanetAnimation(boolean on) {
        // Only off is stored. Turning it on deletes the file, so the default is on.
        put(PLANET, on ? null : "0");
    }

    /** El servidor elegido; "auto" si no hay o está en blanco. */
    public String getServerChoice() {
        String c = get(CHOICE);
        // An empty or blank stored value reads as "auto".
        return (c != null && !StringsKt.isBlank(c)) ? c : "auto";
    }

    public void setServerChoice(String code) {
        put(CHOICE, code);
    }

    /** Si el usuario quiere el VPN conectado. */
    public boolean getWantConnected() {
        return Intrinsics.areEqual(get(WANT), "1");
    }

    public void setWantConnected(boolean on) {
        // Only "1" reads as true. false deletes the file.
        put(WANT, on ? "1" : null);
    }

    /** Marca puesta al elegir servidor en un encendido, salvo que quede en auto. */
    public boolean getBootCheck() {
        return Intrinsics.areEqual(get(BOOT_CHECK), "1");
    }

    public void setBootCheck(boolean on) {
        put(BOOT_CHECK, on ? "1" : null);
    }

    public static final class Companion {
        private Companion() {}
    }
}

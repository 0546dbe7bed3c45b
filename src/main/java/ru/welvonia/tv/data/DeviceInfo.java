package ru.welvonia.tv.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Datos que identifican el aparato y la instalación. */
public final class DeviceInfo {

    public static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {}

    /** Valores de ANDROID_ID que no identifican el aparato. */
    private static final Set<String> PLACEHOLDER_IDS =
            SetsKt.setOf("9774d56d682e549c", "0000000000000000", "unknown", "android_id");

    public String fingerprint(Context ctx) {
        String androidId;
        try {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignore) {
            // An id that cannot be read gives no fingerprint.
            return null;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, so the placeholder
        // match is stable.
        String id = androidId != null ? StringsKt.trim(androidId).toString().toLowerCase(Locale.ROOT) : null;
        // Placeholders are matched after trim and lowercase. null means no usable id, and callers
        // get no fingerprint.
        if (id == null || id.isEmpty() || PLACEHOLDER_IDS.contains(id)) return null;
        /* Un id de solo ceros tampoco identifica el aparato. */
        boolean allZeros = true;
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '0') {
                allZeros = false;
                break;
            }
        }
        if (allZeros) return null;
        /* Se devuelve el hash del id junto al fabricante y el modelo, no el id crudo. */
        String tuple = id + ":" + Build.MANUFACTURER + ":" + Build.MODEL;
        // Hashes the UTF-8 bytes of the tuple. The result is always 64 lowercase hex characters:
        // 32 bytes, two characters per byte.
        return sha256Hex(tuple.getBytes(Charsets.UTF_8));
    }

    public String getAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // An empty ABI list or a null first entry gives "unknown".
        String primary = abis.length == 0 ? null : abis[0];
        return primary != null ? primary : "unknown";
    }

    /** Id de la instalación guardado en el Store; se crea uno nuevo si falta o tiene menos
     *  de 16 caracteres. */
    public String installId(Store store) {
        String existing = store.get(Store.INSTALL_ID);
        // A stored value shorter than 16 characters is replaced. A random UUID string has 36
        // characters, so a generated id is kept on later calls.
        if (existing != null && existing.length() >= 16) return existing;
        String fresh = UUID.randomUUID().toString();
        store.put(Store.INSTALL_ID, fresh);
        return fresh;
    }

    public String sha256Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero (0x0a gives "0a"), and a negative byte such as -1
                // gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            // Throws the original Throwable without wrapping it. The throw keyword only marks that
            // the method ends here.
            throw rethrow(t);
        }
    }

    /** Relanza la excepción tal cual, aunque sea comprobada. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}

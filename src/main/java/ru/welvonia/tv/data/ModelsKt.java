package ru.welvonia.tv.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/** Funciones sueltas de los modelos: precios y fechas ISO. */
public final class ModelsKt {

    /** Precio en centavos: sin decimales si son cero; si no, con coma y dos cifras. */
    public static String formatPrice(long cents, String currency) {
        // 12345 cents gives "123,45 ₽" and 500 RUB cents gives "5 ₽". Other currency codes are
        // printed as given.
        long r = cents / 100;
        long kop = cents % 100;
        // Rublos con su símbolo.
        String c = currency.equals("RUB") ? "\u20bd" : currency;
        return kop == 0 ? r + " " + c : r + "," + String.format("%02d", kop) + " " + c;
    }

    /** Formatos ISO 8601 en UTC aceptados, con y sin milisegundos. */
    private static final String[] ISO = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    public static Long parseIso(String s) {
        if (s == null || s.length() == 0) return null;
        for (String pattern : ISO) {
            // A new SimpleDateFormat is made for each pattern, because instances are not thread
            // safe. The pattern with milliseconds is tried first.
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date d = f.parse(s);
                // A string that fits neither pattern falls through to null.
                return d != null ? d.getTime() : null;
            } catch (Throwable ignore) {
                /* siguiente pattern */
            }
        }
        return null;
    }

    /** El texto de la clave, o null si falta, es null o está vacío. */
    static String str(JSONObject o, String k) {
        // isNull is true for a missing key and for JSON null, so a JSON null is never read as
        // text.
        if (o.isNull(k)) return null;
        String s = o.optString(k);
        return s.length() > 0 ? s : null;
    }

    static Long time(JSONObject o, String k) {
        return parseIso(str(o, k));
    }
}

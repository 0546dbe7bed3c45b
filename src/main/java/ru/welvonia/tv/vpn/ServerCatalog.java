/*
 * Turns parsed subscription servers into display entries and then into location groups. entries()
 * derives, for each server, a dedup key from its outbound config, a country code from a flag in
 * its name, a display title and an ad-free mark. locations() then groups those entries by their
 * location string. The catalog keeps no mutable state: it is a singleton reached through INSTANCE,
 * and its only shared data are the constant name table and the Russian locale, so the one ordering
 * rule is that locations() takes the output of entries().
 */
package ru.welvonia.tv.vpn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

// Разбирает и группирует серверы из подписки: чистит названия, различает повторы
// одного узла, определяет страну по флагу и объединяет серверы в «Локации».
public final class ServerCatalog {
    public static final ServerCatalog INSTANCE = new ServerCatalog();

    public static final String AUTO = "auto";

    /**
     * Used for Russian lowercasing and for Russian country display names, so results do not depend
     * on the device locale.
     */
    private static final Locale RU = new Locale("ru");

    /**
     * Overrides the JDK's Russian country names for these codes; countryName consults this table
     * before asking Locale.
     */
    private static final Map<String, String> NAMES = MapsKt.mapOf(
            new Pair<>("US", "США"),
            new Pair<>("GB", "Великобритания"),
            new Pair<>("AE", "ОАЭ"),
            new Pair<>("KR", "Южная Корея"),
            new Pair<>("KP", "КНДР"),
            new Pair<>("HK", "Гонконг"),
            new Pair<>("MO", "Макао"),
            new Pair<>("CZ", "Чехия"),
            new Pair<>("MD", "Молдова"),
            new Pair<>("MK", "Северная Македония"),
            new Pair<>("BA", "Босния и Герцеговина"),
            new Pair<>("TW", "Тайвань"),
            new Pair<>("VA", "Ватикан"),
            new Pair<>("CD", "ДР Конго"),
            new Pair<>("NL", "Нидерланды"),
            new Pair<>("DE", "Германия"),
            new Pair<>("FI", "Финляндия"),
            new Pair<>("PL", "Польша"),
            new Pair<>("EE", "Эстония"),
            new Pair<>("TR", "Турция"),
            new Pair<>("KZ", "Казахстан"),
            new Pair<>("RU", "Россия")
    );

    private ServerCatalog() {}

    /** Дедуп-ключ узла: протокол, адрес, порт и сеть. */
    private String baseKey(JSONObject ob) {
        // Port comes from settings.port when positive; otherwise from the first element of the
        // first of vnext, servers or peers that has a positive port, and 0 when none does.
        JSONObject settings = ob.optJSONObject("settings");
        Integer port = null;
        if (settings != null) {
            int p = settings.optInt("port");
            if (p > 0) port = Integer.valueOf(p);
        }
        if (port == null) {
            for (String k : CollectionsKt.listOf("vnext", "servers", "peers")) {
                Integer p = null;
                if (settings != null) {
                    JSONArray arr = settings.optJSONArray(k);
                    JSONObject first = arr != null ? arr.optJSONObject(0) : null;
                    if (first != null) {
                        int pp = first.optInt("port");
                        if (pp > 0) p = Integer.valueOf(pp);
                    }
                }
                if (p != null) { port = p; break; }
            }
        }
        // A missing streamSettings or network becomes an empty segment, as does a null host from
        // XrayConfig.serverHost, so the key always has four fields.
        JSONObject stream = ob.optJSONObject("streamSettings");
        String net = stream != null ? stream.optString("network") : null;
        if (net == null) net = "";
        String host = XrayConfig.INSTANCE.serverHost(ob);
        if (host == null) host = "";
        // Example: a vless outbound to host h on port 443 over tcp gives "vless|h|443|tcp", and
        // two servers that differ only in name share this key.
        return CollectionsKt.joinToString(
                CollectionsKt.listOf(ob.optString("protocol"), host, port != null ? port : 0, net),
                "|", "", "", -1, "...", null);
    }

    /** Очистка названия: остаются буквы, цифры, пробелы и дефисы, пробелы схлопываются. */
    private String plainTitle(String name) {
        // Everything from the first '|' on is dropped, so a suffix such as "| 10ms" never reaches
        // the title.
        int[] cps = StringsKt.substringBefore(name, '|', name).codePoints().toArray();
        ArrayList<Integer> kept = new ArrayList<>();
        for (int cp : cps) {
            // Filtering code points rather than chars removes emoji such as flags whole, surrogate
            // halves included; "🇩🇪 Berlin-1 ★" keeps " Berlin-1 ".
            if (Character.isLetterOrDigit(cp) || cp == 32 || cp == 45) {   // ' ', -
                kept.add(cp);
            }
        }
        String s = CollectionsKt.joinToString(kept, "", "", "", -1, "...", ServerCatalog::codePointText);
        s = StringsKt.trim(s).toString();
        // Collapsing runs after removal turns gaps left by dropped symbols in the middle into a
        // single space.
        Pattern compile = Pattern.compile("\\s+");
        s = compile.matcher(s).replaceAll(" ");
        // A name made only of symbols ends up empty and falls back to the fixed title.
        return (s.length() == 0) ? "Сервер" : s;
    }

    /** Символ по его кодовой точке, для plainTitle. */
    private static CharSequence codePointText(int code) {
        char[] chars = Character.toChars(code);
        return new String(chars);
    }

    /** Русское название страны по ISO-коду: своя таблица с фолбэком на стандарт + «с заглавной». */
    public String countryName(String code) {
        String ours = NAMES.get(code);
        if (ours != null) return ours;
        // When the JDK has no Russian name for the code, the code itself is returned, so an
        // unknown "XX" stays "XX".
        String disp = new Locale("", code).getDisplayCountry(RU);
        if (StringsKt.isBlank(disp) || disp.equals(code)) {
            return code;
        }
        // Первая буква — заглавная
        if (disp.length() > 0) {
            char first = disp.charAt(0);
            String up = String.valueOf(first).toUpperCase(RU);
            if (up.length() > 1) {
                if (first != '\u0149') {
                    up = up.charAt(0) + up.substring(1).toLowerCase(Locale.ROOT);
                }
            } else if (up.equals(String.valueOf(first).toUpperCase(Locale.ROOT))) {
                up = String.valueOf(Character.toTitleCase(first));
            }
            disp = up + disp.substring(1);
        }
        return disp;
    }

    /** Код страны по первой паре региональных символов-флагу в названии; "" если флага нет. */
    public String countryOf(String name) {
        // Every adjacent pair of code points is tested, so the flag may sit anywhere in the name;
        // an empty or one-code-point name skips the loop and returns "".
        int[] cps = name.codePoints().toArray();
        int i = 0;
        int last = cps.length - 1;
        while (i < last) {
            int a = cps[i];
            i++;
            int b = cps[i];
            // 127462 is the regional indicator for A, and both code points must fall within the 26
            // indicator letters.
            int ia = a - 127462;
            int ib = b - 127462;
            if (ia >= 0 && ia < 26 && ib >= 0 && ib < 26) {
                // Subtracting 127397 (127462 minus 65) maps an indicator back to ASCII; the German
                // flag's indicators 127465 and 127466 give "DE".
                return "" + ((char) (a - 127397)) + ((char) (b - 127397));
            }
        }
        return "";
    }

    /**
     * Собирает записи серверов: страна, чистое имя, признак «без рекламы», локация;
     * повторам одного узла дописывает к ключу «#N».
     */
    public List<ServerEntry> entries(List<LinkParser.Server> source) {
        // Counts how many times each base key has been seen so far in this call only.
        HashMap<String, Integer> counts = new HashMap<>();
        ArrayList<ServerEntry> out = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
        java.util.Iterator it = source.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            LinkParser.Server s = (LinkParser.Server) element;
            String base = INSTANCE.baseKey(s.getOutbound());
            Integer num = counts.get(base);
            int n = num != null ? num.intValue() : 0;
            int next = n + 1;
            counts.put(base, Integer.valueOf(next));
            String cc = INSTANCE.countryOf(s.getName());
            boolean adFree = INSTANCE.isAdFree(s.getName());
            // Servers with a flag are titled by their country; the rest by their cleaned name.
            String title = cc.length() > 0 ? INSTANCE.countryName(cc) : INSTANCE.plainTitle(s.getName());
            // The first server with a base key keeps it bare, the second becomes base#2 and the
            // third base#3, so keys stay unique within the returned list.
            String key = next == 1 ? base : (base + "#" + next);
            String name = s.getName();
            // Location is the country code, or the lowercased title when there is no flag, with
            // ":yt" added for ad-free servers; "🇩🇪 Berlin no ads" gives "DE:yt", apart from plain
            // DE servers.
            String location = cc.length() == 0 ? title.toLowerCase(RU) : cc;
            if (adFree) {
                location = location + ":yt";
            }
            JSONObject outbound = s.getOutbound();
            out.add(new ServerEntry(key, name, cc, title, adFree, location, outbound));
        }
        return out;
    }

    public String flag(String cc) {
        // Reverses countryOf: anything not exactly two characters yields "", while "de" is
        // uppercased and each letter is shifted by its offset from 'A' onto the regional
        // indicators.
        if (cc.length() != 2) return "";
        String up = cc.toUpperCase(Locale.ROOT);
        ArrayList<String> indicators = new ArrayList<>(up.length());
        int i = 0;
        while (i < up.length()) {
            char[] chars = Character.toChars((up.charAt(i) - 'A') + 127462);
            indicators.add(new String(chars));
            i++;
        }
        return CollectionsKt.joinToString(indicators, "", "", "", -1, "...", null);
    }

    /** Признак «без рекламы» по русскому/английскому тексту в названии. */
    public boolean isAdFree(String name) {
        // Lowercasing first lets the Cyrillic and Latin markers match in any letter case.
        String n = name.toLowerCase(RU);
        return StringsKt.contains(n, "без рекламы", false) || StringsKt.contains(n, "no ads", false)
                || StringsKt.contains(n, "noads", false) || StringsKt.contains(n, "ad-free", false)
                || StringsKt.contains(n, "adfree", false);
    }

    /** Группирует серверы по локации с сохранением первого порядка появления. */
    public List<Location> locations(List<ServerEntry> servers) {
        // LinkedHashMap keeps the locations in the order in which each one's first server
        // appeared.
        Map grouped = new LinkedHashMap();
        java.util.Iterator it = servers.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            String key = ((ServerEntry) element).getLocation();
            Object list = grouped.get(key);
            if (list == null) {
                list = new ArrayList();
                grouped.put(key, list);
            }
            ((List) list).add(element);
        }
        ArrayList<Location> out = new ArrayList<>(grouped.size());
        java.util.Iterator it2 = grouped.entrySet().iterator();
        while (it2.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) it2.next();
            String location = (String) entry.getKey();
            List list2 = (List) entry.getValue();
            // Every group holds at least one entry, so its first entry supplies the country, title
            // and ad-free mark for the whole location.
            ServerEntry first = (ServerEntry) CollectionsKt.first(list2);
            out.add(new Location(location, first.getCountry(), first.getTitle(), first.getAdFree(), list2));
        }
        return out;
    }
}

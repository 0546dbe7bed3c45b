/*
 * Stand-in for the service's backend: every endpoint that data/Api.kt calls under /api/tv/v1
 * (registration and tokens, state, VPN profile, plans, pairing, promo codes, payment links, the
 * update offer), with real in-memory state. Beside it, under /stand-in/, it stands in for the
 * Telegram bot's side of pairing (POST /stand-in/pairing/{id}/claim {"name"}), the billing
 * provider (a payment link stays unpaid; only a test sets Payment.paid) and the file host of the
 * update APK (bytes generated here). The servers that its profile lists are an ExitServer on this
 * machine. The app reaches it through the system property welvonia.api.base = base().
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request becomes a "METHOD path" string: the update-file route is served first as raw bytes
 * without parsing a body or taking a lock, and every other route parses the body as JSON and runs
 * route under this object's monitor, which claim and advance also hold, so the device, account,
 * pairing and promo maps change one request at a time. A Failure thrown on the way becomes the
 * HTTP status plus a JSON error object whose retryAfterSeconds key appears only when positive.
 * Every time check uses now(), wall-clock time plus the skew that advance adds.
 */
public final class Backend {
    private static final String API = "/api/tv/v1";
    private static final long DAY = 86_400_000L;
    private static final long PROMO_WINDOW = 15 * 60_000L;
    private static final int PROMO_TRIES = 5;
    private static final Pattern PAIRING = Pattern.compile("(GET|POST) " + API + "/pairing/(\\w+)(/confirm|/cancel)?");
    private static final Pattern CLAIM = Pattern.compile("POST /stand-in/pairing/(\\w+)/claim");
    private static final Pattern APK = Pattern.compile("GET /stand-in/apk/welvonia-tv-(\\d+)\\.apk");
    /** code, name, days, price of the first period, price of each renewal (kopecks). */
    private static final Object[][] PLANS = {
            {"month", "Месяц", 30, 9900L, 29900L},
            {"quarter", "3 месяца", 90, 79900L, 79900L},
            {"year", "Год", 365, 249000L, 249000L},
    };

    /** The promo codes printed on the cards: code → days. */
    public final Map<String, Integer> promoCodes = new LinkedHashMap<>();
    /** Payment records by their link's url; a test sets {@code paid} to stand in for the payer. */
    public final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** The offered build; 0 = no offer. */
    public volatile int updateVersionCode = 9;
    public volatile String updateVersionName = "1.1.7";
    public volatile boolean updateMandatory;
    public volatile int pollSeconds = 300;
    public volatile long pairingSeconds = 600;

    public static final class Payment {
        public final String plan;
        public final int days;
        final Device device;
        public volatile boolean paid;
        boolean settled;

        Payment(String plan, int days, Device device) {
            this.plan = plan;
            this.days = days;
            this.device = device;
        }
    }

    /** A subscription: its end, the Telegram user it belongs to and the TV that uses it. */
    private static final class Account {
        String telegram;
        long endsAt;
        Device device;
    }

    private static final class Device {
        String id, token;
        Account account;
        boolean revoked;
        final ArrayDeque<Long> promoFailures = new ArrayDeque<>();
    }

    private static final class Pairing {
        String id, status = "pending", claimedBy;
        Device device;
        long expiresAt;
        JSONObject result = new JSONObject();
    }

    private static final class Failure extends RuntimeException {
        final int status;
        final String code;
        final long retryAfter;

        Failure(int status, String code, String message, long retryAfter) {
            super(message);
            this.status = status;
            this.code = code;
            this.retryAfter = retryAfter;
        }

        Failure(int status, String code, String message) { this(status, code, message, 0); }
    }

    private final HttpServer server;
    private final ExitServer exit;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> byInstall = new HashMap<>();
    private final Map<String, Device> byToken = new HashMap<>();
    private final Map<String, Account> byTelegram = new HashMap<>();
    private final Map<String, Pairing> pairings = new HashMap<>();
    private final Map<String, Device> promoOwners = new HashMap<>();
    private long skew;

    private Backend(HttpServer server, ExitServer exit) {
        this.server = server;
        this.exit = exit;
        promoCodes.put("31072025", 30);
        promoCodes.put("11223344", 7);
        promoCodes.put("90009000", 90);
    }

    /** Starts on 127.0.0.1:port (0 = any free port), with its exit server on another free port. */
    public static Backend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            Backend backend = new Backend(server, ExitServer.start(0));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", backend::handle);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void close() {
        server.stop(0);
        exit.close();
    }

    /** Moves the stand-in's clock on: subscriptions, pairings and promo limits age by ms. */
    public synchronized void advance(long ms) { skew += ms; }

    /** What the Telegram bot does when a user opens the pairing link: claims it for that user. */
    public synchronized JSONObject claim(String id, String name) {
        Pairing p = pairings.get(id);
        if (p == null) throw new Failure(404, "pairing_not_found", "Код привязки не найден.");
        if (status(p).equals("expired")) throw new Failure(410, "pairing_expired", "Код привязки истёк.");
        if (!p.status.equals("pending")) throw new Failure(409, "pairing_taken", "Код привязки уже использован.");
        p.status = "claimed";
        p.claimedBy = name;
        return json(p);
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Matcher apk = APK.matcher(route);
            if (apk.matches()) {
                byte[] bytes = apk(Integer.parseInt(apk.group(1)));
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            int status = 200;
            JSONObject reply;
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body;
                try {
                    body = text.isBlank() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    throw new Failure(400, "bad_request", "Неверный запрос.");
                }
                synchronized (this) {
                    reply = route(route, body, ex.getRequestHeaders().getFirst("authorization"));
                }
            } catch (Failure f) {
                status = f.status;
                reply = obj("error", f.code, "message", f.getMessage(),
                        "retryAfterSeconds", f.retryAfter > 0 ? f.retryAfter : null);
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (IOException gone) {
            // The client went away.
        }
    }

    private JSONObject route(String route, JSONObject body, String auth) {
        Matcher claim = CLAIM.matcher(route);
        if (claim.matches()) return claim(claim.group(1), body.optString("name", "Telegram"));
        if (route.equals("POST " + API + "/devices/register")) return register(body);
        Device d = authed(auth);
        switch (route) {
            case "GET " + API + "/state": return state(d);
            case "GET " + API + "/vpn/profile": return profile(d);
            case "GET " + API + "/plans": return obj("plans", plans());
            case "GET " + API + "/app/update": return obj("update", update());
            case "POST " + API + "/pairing": return startPairing(d);
            case "POST " + API + "/promo/redeem": return redeem(d, body.optString("code"));
            case "POST " + API + "/payments/link": return paymentLink(d, body.optString("plan"), body.optString("method", "checkout"));
        }
        Matcher m = PAIRING.matcher(route);
        if (!m.matches()) throw new Failure(404, "not_found", "Нет такого запроса.");
        Pairing p = pairings.get(m.group(2));
        if (p == null || p.device != d) throw new Failure(404, "pairing_not_found", "Код привязки не найден.");
        String action = m.group(1) + (m.group(3) == null ? "" : m.group(3));
        switch (action) {
            case "GET": status(p); return json(p);
            case "POST/cancel":
                if (status(p).equals("pending") || p.status.equals("claimed")) p.status = "cancelled";
                return json(p);
            case "POST/confirm": return confirm(d, p);
        }
        throw new Failure(404, "not_found", "Нет такого запроса.");
    }

    private JSONObject register(JSONObject b) {
        String installId = b.optString("installId");
        if (installId.isEmpty()) throw new Failure(400, "bad_request", "Нет идентификатора установки.");
        String key = installId + "|" + (b.isNull("fingerprint") ? "" : b.optString("fingerprint"));
        Device d = byInstall.get(key);
        boolean restored = d != null;
        if (d == null) {
            d = new Device();
            d.id = "tv-" + hex(4);
            byInstall.put(key, d);
        } else {
            byToken.remove(d.token);
        }
        if (d.account == null || d.revoked) {
            // A revoked TV starts over without the subscription that moved away.
            d.revoked = false;
            d.account = new Account();
            d.account.device = d;
        }
        d.token = hex(24);
        byToken.put(d.token, d);
        return obj("token", d.token, "restored", restored, "state", state(d));
    }

    private Device authed(String header) {
        Device d = header != null && header.startsWith("Bearer ") ? byToken.get(header.substring(7)) : null;
        if (d == null) throw new Failure(401, "unauthorized", "Устройство не зарегистрировано.");
        if (d.revoked) {
            throw new Failure(403, "device_revoked", "Подписку перенесли на другой телевизор. Начните заново.");
        }
        return d;
    }

    private JSONObject state(Device d) {
        settle(d);
        long now = now();
        Account a = d.account;
        long left = Math.max(0, a.endsAt - now) / 1000;
        int days = (int) ((left + 86_399) / 86_400);
        boolean active = left > 0;
        return obj(
                "serverTime", iso(now),
                "device", obj("id", d.id, "linkedTelegram", a.telegram != null, "telegramName", a.telegram),
                "subscription", obj("status", active ? "active" : a.endsAt > 0 ? "expired" : "none",
                        "endsAt", a.endsAt > 0 ? iso(a.endsAt) : null, "secondsLeft", left, "daysLeft", days,
                        "warn", active && days <= 3),
                "vpnReady", active,
                "promo", obj("canRedeem", promoWait(d) == 0),
                "support", obj("url", base() + "/stand-in/support"),
                "pollSeconds", pollSeconds,
                "update", update());
    }

    /** Paid payment records of this TV extend its subscription once each. */
    private void settle(Device d) {
        for (Payment p : payments.values()) {
            if (p.device == d && p.paid && !p.settled) {
                p.settled = true;
                extend(d.account, p.days);
            }
        }
    }

    private void extend(Account a, long days) { a.endsAt = Math.max(a.endsAt, now()) + days * DAY; }

    private JSONObject profile(Device d) {
        settle(d);
        if (d.account.endsAt <= now()) {
            throw new Failure(403, "subscription_inactive", "Подписка не активна. Продлите её, чтобы включить VPN.");
        }
        String at = "@127.0.0.1:" + exit.port() + "?type=tcp&security=none#";
        return obj("format", "links", "items", new JSONArray()
                .put("vless://" + UUID.nameUUIDFromBytes(d.id.getBytes(StandardCharsets.UTF_8)) + at
                        + fragment("\uD83C\uDDE9\uD83C\uDDEA Франкфурт"))
                .put("trojan://" + d.id + at + fragment("\uD83C\uDDF3\uD83C\uDDF1 Амстердам без рекламы")));
    }

    private JSONArray plans() {
        JSONArray out = new JSONArray();
        for (Object[] p : PLANS) out.put(plan(p));
        return out;
    }

    private static JSONObject plan(Object[] p) {
        return obj("code", p[0], "name", p[1], "days", p[2], "priceMinor", p[3], "currency", "RUB",
                "renewal", obj("days", p[2], "priceMinor", p[4]));
    }

    private JSONObject paymentLink(Device d, String code, String method) {
        for (Object[] p : PLANS) {
            if (!p[0].equals(code)) continue;
            String url = base() + "/stand-in/pay/" + hex(8);
            payments.put(url, new Payment(code, (Integer) p[2], d));
            return obj("url", url, "expiresAt", iso(now() + 15 * 60_000L), "plan", plan(p),
                    "cardUrl", method.equals("sbp") ? url + "/card" : null, "method", method);
        }
        throw new Failure(400, "unknown_plan", "Такого тарифа нет.");
    }

    private JSONObject redeem(Device d, String code) {
        long wait = promoWait(d);
        if (wait > 0) throw new Failure(429, "rate_limited", "Слишком много попыток.", wait);
        Integer days = promoCodes.get(code);
        Device owner = promoOwners.get(code);
        if (days == null || (owner != null && owner != d)) {
            d.promoFailures.add(now());
            throw new Failure(400, "promo_rejected", "Код не подошёл.");
        }
        String outcome = "already_yours";
        if (owner == null) {
            promoOwners.put(code, d);
            extend(d.account, days);
            outcome = "activated";
        }
        return obj("outcome", outcome, "days", days, "state", state(d));
    }

    /** Seconds until this TV may try a promo code again; 0 = now. */
    private long promoWait(Device d) {
        long now = now();
        while (!d.promoFailures.isEmpty() && d.promoFailures.peek() + PROMO_WINDOW <= now) d.promoFailures.poll();
        if (d.promoFailures.size() < PROMO_TRIES) return 0;
        return (d.promoFailures.peek() + PROMO_WINDOW - now + 999) / 1000;
    }

    private JSONObject startPairing(Device d) {
        Pairing p = new Pairing();
        p.id = hex(6);
        p.device = d;
        p.expiresAt = now() + pairingSeconds * 1000;
        pairings.put(p.id, p);
        return obj("pairing", json(p), "deepLink", base() + "/stand-in/pairing/" + p.id);
    }

    /**
     * Links the TV to the Telegram user who claimed the pairing. A user who already has a
     * subscription on another TV gets it on this one ("joined", with this TV's own days added),
     * and the other TV is revoked.
     */
    private JSONObject confirm(Device d, Pairing p) {
        if (status(p).equals("expired")) throw new Failure(410, "pairing_expired", "Код привязки истёк.");
        if (!p.status.equals("claimed")) {
            throw new Failure(409, "pairing_not_claimed", "Привязку ещё не подтвердили в Telegram.");
        }
        settle(d);
        Account mine = d.account, theirs = byTelegram.get(p.claimedBy);
        String mode = "already_linked";
        long moved = 0;
        if (theirs == null) {
            mine.telegram = p.claimedBy;
            byTelegram.put(p.claimedBy, mine);
            mode = "linked";
        } else if (theirs != mine) {
            moved = Math.round(Math.max(0, mine.endsAt - now()) / (double) DAY);
            if (moved > 0) extend(theirs, moved);
            if (theirs.device != null && theirs.device != d) theirs.device.revoked = true;
            theirs.device = d;
            mine.device = null;
            d.account = theirs;
            mode = "joined";
        }
        p.status = "confirmed";
        p.result = obj("mode", mode, "transferredDays", moved);
        return obj("pairing", json(p), "state", state(d));
    }

    private String status(Pairing p) {
        if ((p.status.equals("pending") || p.status.equals("claimed")) && now() >= p.expiresAt) p.status = "expired";
        return p.status;
    }

    private static JSONObject json(Pairing p) {
        return obj("id", p.id, "status", p.status, "expiresAt", iso(p.expiresAt), "claimedBy", p.claimedBy,
                "result", p.result);
    }

    private JSONObject update() {
        int code = updateVersionCode;
        if (code <= 0) return null;
        byte[] apk = apk(code);
        return obj("versionCode", code, "versionName", updateVersionName,
                "apkUrl", base() + "/stand-in/apk/welvonia-tv-" + code + ".apk",
                "apkSha256", sha256(apk), "apkSizeBytes", (long) apk.length,
                "mandatory", updateMandatory, "releaseNotes", "Исправления и улучшения стабильности.");
    }

    /** The update file of a build: generated bytes, the same each time for one version code. */
    private static byte[] apk(int versionCode) {
        byte[] bytes = new byte[256 * 1024 + versionCode];
        new Random(versionCode).nextBytes(bytes);
        return bytes;
    }

    private long now() { return System.currentTimeMillis() + skew; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(bytes)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String iso(long ms) { return Instant.ofEpochMilli(ms).toString(); }

    private static String fragment(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A JSON object from key, value pairs; a null value leaves its key out. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}

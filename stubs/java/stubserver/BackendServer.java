/*
 * Stand-in for the app's backend server, which cannot be had here: a small working replacement
 * that serves the REST API (/api/PublicAPI/...) and the SignalR 2 hub "ClientHub" (/signalr/...)
 * on one local port. Its answers are computed from the request, the clock and stubserver/data.json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter WIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter EXPIRY_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Paid users (user id -> password). Sign-in and billing are not rebuilt here, so nothing in
     * the server ever fills this map; only test code (package stubserver under src/test) puts
     * entries in it. Without an entry, a paid login is refused.
     */
    final Map<String, String> paidUsers = new ConcurrentHashMap<>();

    final Clock clock;
    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SignalRHub hub;
    private final List<String> invocations = new CopyOnWriteArrayList<>();

    /** One registration per demo device or paid user. */
    private record Registration(long regId, String token, Instant firstLogin) {
    }

    private final Map<String, Registration> registrations = new HashMap<>(); // "demo:<device>" or "paid:<user>"
    private final Map<String, Registration> byToken = new ConcurrentHashMap<>();
    private final AtomicLong nextRegId = new AtomicLong(1001);

    private BackendServer(Clock clock) throws IOException {
        this.clock = clock;
        this.data = loadData();
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.hub = new SignalRHub(this);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static BackendServer start() throws IOException {
        return start(Clock.systemDefaultZone());
    }

    public static BackendServer start(Clock clock) throws IOException {
        BackendServer server = new BackendServer(clock);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public JsonObject data() {
        return data;
    }

    public void push(String method, Object... args) {
        JsonArray array = new JsonArray();
        for (Object arg : args) {
            array.add(GSON.toJsonTree(arg));
        }
        hub.broadcast(method, array);
    }

    /** Ends every client's hub connection as a SignalR 2 server does, in place of a restart. */
    public void endHubConnections() {
        hub.endConnections();
    }

    public List<String> invocations() {
        return new ArrayList<>(invocations);
    }

    public void stop() {
        hub.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    // ---- state shared with the hub ----

    void recordInvocation(String method, JsonArray args) {
        invocations.add(method + " " + args);
    }

    boolean isKnownToken(String token) {
        return token != null && byToken.containsKey(token);
    }

    String formatTime(Instant instant) {
        return LocalDateTime.ofInstant(instant, clock.getZone()).format(WIRE_TIME);
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("stubserver/data.json");
        if (in == null) {
            throw new IOException("stubserver/data.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- HTTP dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            if (path.startsWith("/signalr/")) {
                hub.handle(ex, path.substring("/signalr/".length()));
            } else if (path.isEmpty() && "GET".equalsIgnoreCase(ex.getRequestMethod())) {
                sendJson(ex, 200, field("Message", "Server is up")); // the app's reachability check
            } else if (!path.matches("/api/publicapi/(versioncheck|login|chathistoryreq|advhistory)")) {
                sendJson(ex, 404, field("Message", "No resource matches " + ex.getRequestURI().getPath()));
            } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                sendJson(ex, 405, field("Message", "The requested resource does not support " + ex.getRequestMethod()));
            } else {
                JsonObject body = readJsonBody(ex);
                switch (path.substring(path.lastIndexOf('/') + 1)) {
                    case "versioncheck" -> sendJson(ex, 200, versionCheck(body));
                    case "login" -> sendJson(ex, 200, login(body));
                    case "chathistoryreq" -> chatHistory(ex, body);
                    default -> sendJson(ex, 200, array(data, "adverts").deepCopy());
                }
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, field("Message", "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject readJsonBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement parsed = JsonParser.parseString(text);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject(); // an unreadable body is handled like one with no fields
        }
    }

    static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A one-field object, e.g. {"Message": ...} for HTTP errors or {"Errormsg": ...} for refusals. */
    static JsonObject field(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    // ---- REST actions ----

    private JsonObject versionCheck(JsonObject body) {
        String id = str(body, "Id");
        if (id == null || id.isBlank()) {
            return field("Errormsg", "Device id is missing; please restart the app.");
        }
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", id);
        for (String key : List.of("AppName", "CurVersion", "ContactNo", "EmailId", "WhatsAppNo", "AskForRegistration")) {
            answer.add(key, settings.get(key));
        }
        return answer;
    }

    private synchronized JsonObject login(JsonObject body) {
        String userId = str(body, "UserID");
        JsonObject settings = data.getAsJsonObject("settings");
        Instant now = clock.instant();
        Registration reg;
        long days;
        String endedMessage;
        if (bool(body, "IsDemoUser")) {
            if (userId == null || userId.isBlank()) {
                return field("Errormsg", "Device id is missing; please restart the app.");
            }
            reg = register("demo:" + userId, now);
            days = number(settings, "TrialDays", 7);
            endedMessage = "Your demo period is over. Please contact " + str(settings, "ContactNo") + " to subscribe.";
        } else {
            String password = str(body, "Password");
            if (userId == null || password == null || !password.equals(paidUsers.get(userId))) {
                return field("Errormsg", "Invalid user id or password");
            }
            reg = register("paid:" + userId, now);
            days = number(settings, "SubscriptionDays", 30);
            endedMessage = "Your subscription has expired. Please contact " + str(settings, "ContactNo") + " to renew.";
        }
        Instant end = reg.firstLogin().plus(Duration.ofDays(days));
        if (!now.isBefore(end)) {
            return field("Errormsg", endedMessage);
        }
        long daysLeft = Math.max(1, Duration.between(now, end).toDays());
        JsonObject user = data.getAsJsonObject("userDefaults");
        JsonObject answer = new JsonObject();
        answer.addProperty("RegId", reg.regId());
        answer.addProperty("MobileNo", str(body, "MobileNo"));
        answer.addProperty("Token", reg.token());
        answer.addProperty("IP", "127.0.0.1");
        answer.addProperty("Port", String.valueOf(port()));
        answer.addProperty("Expiry", LocalDateTime.ofInstant(end, clock.getZone()).format(EXPIRY_DATE));
        answer.addProperty("DaysLeft", String.valueOf(daysLeft));
        for (String key : List.of("GroupId", "Ticker", "AllowTicker", "AllowMessages", "ShowContact",
                "ContactNo", "EmailId", "WhatsAppNo")) {
            answer.add(key, user.has(key) ? user.get(key) : settings.get(key)); // user defaults, else settings
        }
        return answer;
    }

    private Registration register(String key, Instant now) {
        Registration reg = registrations.get(key);
        if (reg == null) {
            reg = new Registration(nextRegId.getAndIncrement(), UUID.randomUUID().toString(), now);
            registrations.put(key, reg);
            byToken.put(reg.token(), reg);
        }
        return reg;
    }

    private void chatHistory(HttpExchange ex, JsonObject body) throws IOException {
        if (!isKnownToken(str(body, "Token"))) {
            sendJson(ex, 401, field("Message", "Authorization has been denied for this request."));
            return;
        }
        String group = str(body, "GroupId");
        // Stored messages carry MinutesAgo; SendTime is worked out from the clock (to the whole
        // minute, so repeated requests within a minute give the same times), oldest first.
        Instant now = clock.instant().truncatedTo(ChronoUnit.MINUTES);
        List<JsonObject> stored = new ArrayList<>();
        array(data.getAsJsonObject("chats"), String.valueOf(group)).forEach(e -> stored.add(e.getAsJsonObject()));
        stored.sort((a, b) -> Long.compare(number(b, "MinutesAgo", 0), number(a, "MinutesAgo", 0)));
        JsonArray answer = new JsonArray();
        for (JsonObject m : stored) {
            JsonObject out = new JsonObject();
            out.addProperty("Msg", str(m, "Msg"));
            out.addProperty("SendTime", formatTime(now.minus(Duration.ofMinutes(number(m, "MinutesAgo", 0)))));
            answer.add(out);
        }
        sendJson(ex, 200, answer);
    }

    // ---- small JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        String value = str(o, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    static JsonArray array(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonArray ? o.getAsJsonArray(key) : new JsonArray();
    }

    static long number(JsonObject o, String key, long fallback) {
        try {
            return (long) Double.parseDouble(str(o, key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}

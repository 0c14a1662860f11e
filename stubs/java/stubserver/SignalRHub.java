/*
 * Stand-in for the app's backend server, which cannot be had here: the SignalR 2 (ASP.NET) hub
 * "ClientHub" over server-sent events, enough for the signalr4j client: negotiate, connect,
 * reconnect, send and abort under /signalr. Hub answers are built from data.json and the clock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.BackendServer.array;
import static stubserver.BackendServer.bool;
import static stubserver.BackendServer.field;
import static stubserver.BackendServer.number;
import static stubserver.BackendServer.sendJson;
import static stubserver.BackendServer.str;

final class SignalRHub {

    private static final String HUB = "ClientHub";
    private static final int KEEP_ALIVE_SECONDS = 5; // signalr4j gives up reading after 15 s
    private static final int MAX_PENDING = 500;

    private final BackendServer server;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>(); // by connection token
    private final AtomicLong messageId = new AtomicLong();
    private final ScheduledExecutorService keepAlive = Executors.newSingleThreadScheduledExecutor();

    SignalRHub(BackendServer server) {
        this.server = server;
        keepAlive.scheduleAtFixedRate(() -> {
            try {
                connections.values().forEach(Connection::keepAlive);
            } catch (RuntimeException e) {
                // one broken stream must not end the keep-alives of the others
            }
        }, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
    }

    /** One negotiated client; its event stream comes and goes with connect/reconnect. */
    private static final class Connection {
        final String id = UUID.randomUUID().toString();
        /**
         * Unlike a SignalR 2 server, which hands out a protected form of the connection id, the
         * token is a random string known only to this process, so it is refused with 400 once the
         * connection has been aborted or ended.
         */
        final String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID();
        private final List<String> pending = new ArrayList<>(); // events sent while no stream is open
        private HttpExchange stream;
        private CountDownLatch streamDone;

        synchronized CountDownLatch attach(HttpExchange ex) throws IOException {
            detach();
            ex.getResponseHeaders().set("Content-Type", "text/event-stream");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, 0);
            stream = ex;
            streamDone = new CountDownLatch(1);
            CountDownLatch done = streamDone;
            write("initialized");
            pending.forEach(this::write);
            pending.clear();
            return done;
        }

        synchronized void send(String json) {
            if (stream != null) {
                write(json);
            } else if (pending.size() < MAX_PENDING) {
                pending.add(json);
            }
        }

        /** Writes one event: a single "data:" line and a blank line, flushed at once. */
        private void write(String text) {
            if (stream == null) {
                return; // an earlier write failed
            }
            try {
                OutputStream out = stream.getResponseBody();
                out.write(("data: " + text + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                detach();
            }
        }

        synchronized void keepAlive() {
            if (stream != null) {
                write("{}");
            }
        }

        synchronized void detach() {
            if (stream != null) {
                stream.close();
                streamDone.countDown();
                stream = null;
            }
        }
    }

    void stop() {
        keepAlive.shutdownNow();
        connections.values().forEach(Connection::detach);
        connections.clear();
    }

    /** Sends each client the disconnect event, then closes its stream and forgets it. */
    void endConnections() {
        for (Connection connection : connections.values()) {
            connections.remove(connection.token);
            connection.send("{\"D\":1}");
            connection.detach();
        }
    }

    /** Sends a hub event to every negotiated client. */
    void broadcast(String method, JsonArray args) {
        String event = event(method, args);
        connections.values().forEach(c -> c.send(event));
    }

    private String event(String method, JsonArray args) {
        JsonObject call = new JsonObject();
        call.addProperty("H", HUB);
        call.addProperty("M", method);
        call.add("A", args);
        JsonArray calls = new JsonArray();
        calls.add(call);
        JsonObject message = new JsonObject();
        message.addProperty("C", "d-" + messageId.incrementAndGet());
        message.add("M", calls);
        return message.toString();
    }

    private void pushTo(Connection connection, String method, JsonElement arg) {
        JsonArray args = new JsonArray();
        args.add(arg);
        connection.send(event(method, args));
    }

    private void pushTo(Connection connection, String method, String arg) {
        pushTo(connection, method, new JsonPrimitive(arg));
    }

    // ---- transport endpoints ----

    void handle(HttpExchange ex, String action) throws IOException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        if (action.equals("negotiate")) {
            negotiate(ex);
            return;
        }
        Connection connection = connections.get(query.getOrDefault("connectionToken", ""));
        // Only negotiate and these four actions are served; other requests that an ASP.NET SignalR
        // 2 server answers, such as start and ping, get 404 here.
        if (!List.of("connect", "reconnect", "send", "abort").contains(action)) {
            sendJson(ex, 404, field("Message", "Unknown SignalR request: " + action));
        } else if (connection == null) {
            sendJson(ex, 400, field("Message", "The connection token is not known."));
        } else if (action.equals("connect") || action.equals("reconnect")) {
            try {
                connection.attach(ex).await(); // keeps this request open as the event stream
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (action.equals("abort")) {
            connections.remove(connection.token);
            connection.detach();
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, connection);
        }
    }

    /**
     * The query string is not read, so unlike a SignalR 2 server no clientProtocol or hub names
     * are checked and every negotiate succeeds.
     */
    private void negotiate(HttpExchange ex) throws IOException {
        Connection connection = new Connection();
        connections.put(connection.token, connection);
        JsonObject answer = new JsonObject();
        answer.addProperty("Url", "/signalr");
        answer.addProperty("ConnectionToken", connection.token);
        answer.addProperty("ConnectionId", connection.id);
        answer.addProperty("KeepAliveTimeout", 20.0);
        answer.addProperty("DisconnectTimeout", 30.0);
        answer.addProperty("ConnectionTimeout", 110.0);
        answer.addProperty("TryWebSockets", false);
        answer.addProperty("ProtocolVersion", "1.3");
        answer.addProperty("TransportConnectTimeout", 5.0);
        answer.addProperty("LongPollDelay", 0.0);
        sendJson(ex, 200, answer);
    }

    /** Hub invocation: answers {"I": id} at once, then acts on the method. */
    private void send(HttpExchange ex, Connection connection) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject call;
        try {
            call = JsonParser.parseString(parseForm(body).getOrDefault("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            sendJson(ex, 400, field("Message", "The data field is not a hub invocation."));
            return;
        }
        String method = str(call, "M");
        JsonArray args = call.get("A") instanceof JsonArray ? call.getAsJsonArray("A") : new JsonArray();
        server.recordInvocation(method, args);
        JsonObject answer = new JsonObject();
        answer.add("I", call.get("I"));
        boolean known = HUB.equalsIgnoreCase(str(call, "H"));
        if (!known) {
            answer.addProperty("E", "'" + str(call, "H") + "' Hub could not be resolved.");
        }
        sendJson(ex, 200, answer);
        ex.close();
        if (known && method != null) {
            invoke(connection, method, args);
        }
    }

    // ---- hub methods; answers go to the calling connection ----

    private void invoke(Connection connection, String method, JsonArray args) {
        switch (method.toLowerCase(Locale.ROOT)) {
            case "loginrequestfromclient" -> {
                if (server.isKnownToken(arg(args, 2))) {
                    sendMatches(connection);
                } else {
                    pushTo(connection, "OnLogOut", "Your session is no longer valid. Please log in again.");
                }
            }
            case "fullexceldatareq" -> marketPicture(connection, args);
            case "fullscorereq" -> score(connection, match(firstPart(arg(args, 0))));
            case "sessionreq" -> session(connection, match(firstPart(arg(args, 0))));
            default -> { } // other methods of the real hub are recorded and acknowledged only
        }
    }

    private void sendMatches(Connection connection) {
        JsonArray masters = new JsonArray();
        List<String> rates = new ArrayList<>();
        for (JsonElement e : matches()) {
            JsonObject m = e.getAsJsonObject();
            String start = server.formatTime(startOf(m));
            JsonObject master = new JsonObject();
            master.addProperty("MatchId", str(m, "MatchId"));
            master.addProperty("MatchName", str(m, "MatchName"));
            master.addProperty("MatchType", (int) number(m, "MatchType", 2));
            master.addProperty("StartTime", start);
            master.addProperty("Venue", str(m, "Venue"));
            master.addProperty("DayNight", bool(m, "DayNight"));
            master.addProperty("Result", str(m, "Result"));
            masters.add(master);
            for (JsonElement element : array(m, "Markets")) {
                JsonObject market = element.getAsJsonObject();
                List<String> fields = new ArrayList<>(List.of(str(m, "MatchId"),
                        str(market, "Name"), start, countDown(startOf(m))));
                for (String key : List.of("Volume", "Status", "Suspended", "BackF", "LayF", "BackS", "LayS")) {
                    fields.add(str(market, key));
                }
                fields.replaceAll(f -> f == null ? "" : f.replace("#", ""));
                rates.add(String.join("#", fields));
            }
        }
        pushTo(connection, "OnMatchMasterDetails", masters);
        rates.forEach(r -> pushTo(connection, "OnMarketRateList", r));
    }

    /** FullExcelDataReq(matchId, market); a single "matchId$market" string is taken as well. */
    private void marketPicture(Connection connection, JsonArray args) {
        String matchId = arg(args, 0);
        String marketName = args.size() > 1 ? arg(args, 1) : null;
        if (matchId != null && marketName == null) {
            String[] parts = matchId.split("[$#]", 2);
            matchId = parts[0];
            marketName = parts.length > 1 ? parts[1] : null;
        }
        JsonObject match = match(matchId);
        if (match == null) {
            return;
        }
        for (JsonElement element : array(match, "Markets")) {
            JsonObject market = element.getAsJsonObject();
            String name = str(market, "Name");
            if (marketName == null || squash(marketName).equals(squash(name))) {
                pushTo(connection, "OnMarketPicture", str(match, "MatchId") + "$" + name + "$"
                        + array(market, "Rates"));
                return;
            }
        }
    }

    private void score(Connection connection, JsonObject match) {
        if (match == null) {
            return;
        }
        String id = str(match, "MatchId");
        pushTo(connection, "OnScoreUpdate", id + "$" + array(match, "Scores") + "$" + text(match, "LastBall"));
        pushTo(connection, "OnCommentaryUpdate", id + "$" + text(match, "Commentary"));
        pushTo(connection, "OnOverDetail", id + "$" + array(match, "Overs"));
    }

    private void session(Connection connection, JsonObject match) {
        if (match != null) {
            pushTo(connection, "OnSessionUpdate", str(match, "MatchId") + "$" + array(match, "Sessions"));
        }
    }

    // ---- data helpers ----

    private JsonArray matches() {
        return array(server.data(), "matches");
    }

    private JsonObject match(String matchId) {
        for (JsonElement e : matches()) {
            if (matchId != null && matchId.trim().equals(str(e.getAsJsonObject(), "MatchId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Start times are kept as minutes from now (negative once started), to the whole minute. */
    private Instant startOf(JsonObject match) {
        return server.clock.instant().truncatedTo(ChronoUnit.MINUTES)
                .plus(Duration.ofMinutes(number(match, "StartsInMinutes", 0)));
    }

    private String countDown(Instant start) {
        long seconds = Math.max(0, Duration.between(server.clock.instant(), start).getSeconds());
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Free text for a '$' separated message: the separator itself cannot appear in it. */
    private static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s.replace("$", "");
    }

    private static String arg(JsonArray args, int index) {
        JsonElement e = index < args.size() ? args.get(index) : null;
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String firstPart(String s) {
        return s == null ? null : s.split("[$#]", 2)[0];
    }

    private static String squash(String s) {
        return s.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}

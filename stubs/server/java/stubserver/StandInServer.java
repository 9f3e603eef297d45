/*
 * Stand-in for the services the app talks to, for tests and local runs only. It is NOT the real
 * thing: it plays the app's own server (content API, login with its SMS step, orders and the
 * payment gateway) and the push service, on 127.0.0.1, serving stubs/server/data.json and the
 * sample files in stubs/server/media/. The SMS step prints to stdout and keeps an outbox; the
 * gateway is a billing stand-in that never takes money, so orders stay unpaid unless a test sets
 * Order.paid itself.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StandInServer {

    /** A message the SMS stand-in "sent". */
    public static final class Sms {
        public final String mobile, text;
        Sms(String mobile, String text) { this.mobile = mobile; this.text = text; }
        @Override public String toString() { return mobile + ": " + text; }
    }

    /** An order; only test code may set paid (the gateway stand-in never does). */
    public static final class Order {
        public final int id, videoId;
        public final String token, mobile, type;
        public volatile boolean paid;
        Order(int id, int videoId, String token, String mobile, String type) {
            this.id = id; this.videoId = videoId; this.token = token; this.mobile = mobile; this.type = type;
        }
    }

    /** A video or training video row of data.json. */
    static final class Video {
        int id, subcat, visits;
        String title, image, price, duration, color, description, file, speaker;
        boolean free() { return price == null || price.isEmpty() || price.equals("0"); }
    }

    static final class Data {
        JsonArray categories, stories; // served as they are
        List<Video> videos, learns;
        String about, contact;
    }

    private record Pending(String code, String name) {}

    private static final String APP = "/project/public/", API = APP + "api/v1/", PUSH = "/push/api/";
    private static final int PAGE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer instance;

    private final Path dir;
    private final Data data;
    private final Map<Integer, Video> byId = new HashMap<>();
    private final Map<Integer, Integer> visits = new ConcurrentHashMap<>();
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>(); // token -> mobile
    private final Map<String, String> devices = new ConcurrentHashMap<>(); // api_key|android_id -> unique id
    private final List<Sms> outbox = new CopyOnWriteArrayList<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final List<String> mediaRequests = new CopyOnWriteArrayList<>(); // e.g. "videos/sample.mp4"
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>(),
            registrations = new CopyOnWriteArrayList<>(), topics = new CopyOnWriteArrayList<>();
    private final AtomicInteger orderIds = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    private StandInServer(Path dir) throws IOException {
        this.dir = dir;
        data = GSON.fromJson(Files.readString(dir.resolve("data.json")), Data.class);
        Stream.concat(data.videos.stream(), data.learns.stream()).forEach(v -> {
            byId.put(v.id, v);
            visits.put(v.id, v.visits);
        });
    }

    /** Starts the JVM-wide server (or returns it if running); a restart reuses the same port. */
    public static synchronized StandInServer start() {
        try {
            if (instance == null) instance = new StandInServer(findDir());
            instance.bind();
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    /** Stops serving; start() brings it back on the same port with the same state. */
    public void stop() {
        synchronized (StandInServer.class) {
            if (http == null) return;
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int port() { return port; }
    public String baseUrl() { return "http://127.0.0.1:" + port + APP; }
    public List<Sms> outbox() { return Collections.unmodifiableList(outbox); }
    public List<Order> orders() { return Collections.unmodifiableList(orders); }
    public List<String> mediaRequests() { return Collections.unmodifiableList(mediaRequests); }
    public List<Map<String, String>> reports() { return Collections.unmodifiableList(reports); }
    public List<Map<String, String>> registrations() { return Collections.unmodifiableList(registrations); }
    public List<Map<String, String>> topics() { return Collections.unmodifiableList(topics); }

    private static Path findDir() {
        String prop = System.getProperty("stubserver.dir");
        if (prop != null) return Paths.get(prop).toAbsolutePath();
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent())
            if (Files.isRegularFile(p.resolve("stubs/server/data.json"))) return p.resolve("stubs/server");
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstubserver.dir");
    }

    private void bind() throws IOException {
        if (http != null) return;
        InetAddress lo = InetAddress.getLoopbackAddress();
        for (int attempt = 0; ; attempt++) { // the old socket may need a moment to let go of the port
            try {
                http = HttpServer.create(new InetSocketAddress(lo, port), 50);
                break;
            } catch (BindException e) {
                if (port == 0 || attempt == 20) throw e;
                try { Thread.sleep(100); } catch (InterruptedException ie) { throw e; }
            }
        }
        port = http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("dubshow.server", baseUrl());
        System.setProperty("zaltelio.server", "http://127.0.0.1:" + port + PUSH);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith(API)) api(ex, path.substring(API.length()), q);
            else if (path.startsWith(APP + "gateway/")) gateway(ex, path.substring(APP.length() + 8));
            else if (path.startsWith(APP + "uploads/")) media(ex, path.substring(APP.length() + 8));
            else if (path.startsWith(PUSH)) push(ex, path.substring(PUSH.length()));
            else json(ex, 404, msg("not found"));
        } catch (Exception e) {
            e.printStackTrace();
            try { json(ex, 500, msg("server error: " + e)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
        String[] p = rest.split("/", 2);
        String arg = p.length > 1 ? p[1] : "";
        String token = q.getOrDefault("token", "");
        switch (p[0]) {
            case "cats" -> json(ex, 200, data.categories);
            case "voices" -> json(ex, 200, data.stories);
            case "about-us" -> json(ex, 200, Map.of("body", data.about));
            case "contact-us" -> json(ex, 200, Map.of("body", data.contact));
            case "videos" -> {
                Integer sub = number(arg);
                list(ex, q, data.videos.stream().filter(v -> sub != null && v.subcat == sub), token, false);
            }
            case "videos-latest" ->
                    list(ex, q, data.videos.stream().sorted(Comparator.comparingInt((Video v) -> v.id).reversed()), token, false);
            case "videos-best" -> list(ex, q, data.videos.stream().sorted(Comparator.comparingInt(
                    (Video v) -> -visits.get(v.id)).thenComparingInt(v -> v.id)), token, true);
            case "learns" -> list(ex, q, data.learns.stream(), token, false);
            case "video" -> {
                Video v = byId.get(number(arg));
                if (v == null) { json(ex, 404, msg("no such video")); return; }
                visits.merge(v.id, 1, Integer::sum);
                json(ex, 200, List.of(Map.of("description", v.description)));
            }
            case "login" -> login(ex, q);
            case "verify" -> verify(ex, q);
            case "order" -> order(ex, number(arg), token, q.get("type"));
            default -> json(ex, 404, msg("not found"));
        }
    }

    // ---------------------------------------------------------------- content

    private void list(HttpExchange ex, Map<String, String> q, Stream<Video> rows, String token, boolean best)
            throws IOException {
        Integer page = q.containsKey("page") ? number(q.get("page")) : Integer.valueOf(0);
        if (page == null || page < 0) { json(ex, 400, msg("bad page")); return; }
        json(ex, 200, rows.skip((long) page * PAGE).limit(PAGE).map(v -> row(v, token, best)).collect(Collectors.toList()));
    }

    private Map<String, Object> row(Video v, String token, boolean best) {
        String file = v.free() || bought(token, v.id) ? v.file : "";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", v.id); r.put("title", v.title); r.put("image", v.image); r.put("price", v.price);
        r.put("duration", v.duration); r.put("color", v.color); r.put("description", v.description);
        r.put("file", file);
        if (best) { r.put("video", file); r.put("name", v.title); r.put("speaker", v.speaker); r.put("content", v.color); }
        return r;
    }

    private boolean bought(String token, int videoId) {
        String mobile = users.get(token);
        return mobile != null && orders.stream().anyMatch(o -> o.paid && o.videoId == videoId && mobile.equals(o.mobile));
    }

    // ---------------------------------------------------------------- login, SMS, orders, gateway

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        String mobile = q.get("mobile");
        if (mobile == null || mobile.isEmpty()) { json(ex, 400, msg("mobile required")); return; }
        String code = String.format("%04d", random.nextInt(10000));
        pending.put(mobile, new Pending(code, q.getOrDefault("displayName", "")));
        Sms sms = new Sms(mobile, "Your verification code: " + code);
        System.out.println("[SMS stand-in] to " + sms);
        outbox.add(sms);
        json(ex, 200, msg("code sent"));
    }

    private void verify(HttpExchange ex, Map<String, String> q) throws IOException {
        String mobile = q.getOrDefault("mobile", ""), code;
        try {
            code = new String(Base64.getDecoder().decode(q.getOrDefault("activeCode", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            code = null;
        }
        Pending p = pending.get(mobile);
        if (p == null || !p.code.equals(code) || !pending.remove(mobile, p)) {
            json(ex, 200, Map.of("success", "0", "message", "wrong code"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(token, mobile);
        json(ex, 200, Map.of("success", "1", "token", token, "message", "welcome " + p.name));
    }

    private void order(HttpExchange ex, Integer videoId, String token, String type) throws IOException {
        String mobile = users.get(token);
        if (mobile == null) { json(ex, 401, msg("unknown token")); return; }
        if (!byId.containsKey(videoId)) { json(ex, 404, msg("no such video")); return; }
        Order o = new Order(orderIds.incrementAndGet(), videoId, token, mobile, type);
        orders.add(o);
        json(ex, 200, Map.of("link", baseUrl() + "gateway/" + o.id));
    }

    private void gateway(HttpExchange ex, String id) throws IOException {
        Integer n = number(id);
        Order o = orders.stream().filter(x -> n != null && x.id == n).findFirst().orElse(null);
        if (o == null) { json(ex, 404, msg("no such order")); return; }
        String uri = "intent:#Intent;action=ir.rallelor.dubshow.launchfrombrowser;package=ir.rallelor.dubshow;"
                + "S.msg_from_browser=" + (o.paid ? "0" : "5") + ";end";
        ex.getResponseHeaders().set("Location", uri);
        send(ex, 302, "text/html; charset=utf-8", ("<html><body>Payment stand-in: order " + o.id
                + (o.paid ? " paid" : " not paid") + ". <a href=\"" + uri + "\">Back to the app</a></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- media

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private void media(HttpExchange ex, String rest) throws IOException {
        mediaRequests.add(rest);
        String[] p = rest.split("/", 2);
        Path folder = dir.resolve("media").resolve(p[0]).normalize();
        boolean ok = p.length == 2 && Set.of("images", "videos", "voices").contains(p[0])
                && !p[1].contains("/") && !p[1].contains("\\") && !p[1].startsWith(".");
        Path file = ok ? folder.resolve(p[1]).normalize() : null;
        if (file == null || !file.startsWith(folder) || !Files.isRegularFile(file)) { json(ex, 404, msg("no such file")); return; }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        long size = Files.size(file), from = 0, to = size - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) from = Math.max(0, size - Long.parseLong(m.group(2))); // bytes=-n: last n
            else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buf = new byte[16384];
            for (int n; length > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length))) > 0; length -= n)
                out.write(buf, 0, n);
        }
    }

    // ---------------------------------------------------------------- push service

    private void push(HttpExchange ex, String what) throws IOException {
        if (!Set.of("register", "action", "topic").contains(what)) { json(ex, 404, msg("not found")); return; }
        if (!ex.getRequestMethod().equals("POST")) { json(ex, 405, Map.of("status", 0, "message", "POST only")); return; }
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> ok = Map.of("status", 1, "message", "ok");
        switch (what) {
            case "register" -> {
                String key = f.getOrDefault("api_key", "");
                if (key.isEmpty()) { json(ex, 400, Map.of("status", 0, "message", "api_key missing")); return; }
                registrations.add(f);
                String id = devices.computeIfAbsent(key + "|" + f.getOrDefault("android_id", ""),
                        k -> UUID.randomUUID().toString());
                json(ex, 200, Map.of("status", 1, "message", "ok", "result", Map.of("unique_id", id)));
            }
            case "action" -> { reports.add(f); json(ex, 200, ok); }
            default -> { topics.add(f); json(ex, 200, ok); }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return Collections.unmodifiableMap(m);
    }

    private static Integer number(String s) {
        try { return Integer.valueOf(s); } catch (NumberFormatException | NullPointerException e) { return null; }
    }

    private static Map<String, String> msg(String text) { return Map.of("message", text); }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}

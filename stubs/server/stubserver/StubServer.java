/*
 * Stand-in for the app's REST backend and its version file: a small HTTP server on loopback with
 * in-memory state (seeded from stubs/server/seed.json), answering the endpoints of the app's
 * Retrofit interfaces from that state and from each request. Tests and the start run it in-process.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One route's work: reads the request and the state, answers. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A received request, as the handlers and the tests see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers;
        public final byte[] body;
        public final String contentType;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.contentType = headers.getOrDefault("content-type", "");
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            String text = text();
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
        }

        /** Fields of a form-encoded body. */
        public Map<String, String> form() {
            return parseQuery(text());
        }

        /** Parts of a multipart body: name to bytes (a file part's name also maps name + ".filename"). */
        public Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!m.find()) {
                return parts;
            }
            byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> starts = new ArrayList<>();
            for (int i = 0; i + boundary.length <= body.length; i++) {
                boolean match = true;
                for (int j = 0; j < boundary.length && match; j++) {
                    match = body[i + j] == boundary[j];
                }
                if (match) {
                    starts.add(i);
                }
            }
            for (int k = 0; k + 1 < starts.size(); k++) {
                int from = starts.get(k) + boundary.length + 2;
                int to = starts.get(k + 1) - 2;
                String whole = new String(body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
                int split = whole.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = whole.substring(0, split);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                byte[] value = whole.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), value);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    parts.put(name.group(1) + ".filename", file.group(1).getBytes(StandardCharsets.UTF_8));
                }
            }
            return parts;
        }
    }

    /** An answer: status and body. */
    public static class Reply {
        public final int status;
        public final String body;
        public final String contentType;

        public Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** Thrown by a handler to answer with an error status and message. */
    public static class Failure extends RuntimeException {
        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            StringBuilder regex = new StringBuilder("^/?");
            Matcher m = Pattern.compile("\\{([^}]+)}").matcher(template.replaceFirst("^/", ""));
            int last = 0;
            String t = template.replaceFirst("^/", "");
            while (m.find()) {
                regex.append(Pattern.quote(t.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(t.substring(last))).append("/?$");
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    public static final Gson GSON = new Gson();

    /** The seed files the state starts from: their top-level keys merged, arrays joined. */
    public static final Path SEED = Paths.get("stubs/server/seed");

    private final List<Route> routes = new ArrayList<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final JsonObject state;
    private HttpServer server;
    private static int port;

    public StubServer() {
        state = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(SEED, "*.json")) {
            List<Path> sorted = new ArrayList<>();
            files.forEach(sorted::add);
            Collections.sort(sorted);
            for (Path file : sorted) {
                JsonObject part = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                    if (e.getValue().isJsonArray() && state.has(e.getKey())) {
                        state.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        state.add(e.getKey(), e.getValue());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED.toAbsolutePath(), e);
        }
        Routes.registerAll(this);
    }

    /**
     * Starts on the loopback port the last server of this JVM had (so the app's process-wide REST
     * clients, built once with the base URL, keep reaching the backend from test to test), or on a
     * free one. Started again after stop(), it comes back at the same address with the same state
     * (the backend after an outage).
     */
    public StubServer start() throws IOException {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException taken) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The base URL with a trailing slash, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The whole state; handlers and tests read and change it. */
    public JsonObject state() {
        return state;
    }

    public List<Request> received() {
        return Collections.unmodifiableList(received);
    }

    /** The last request whose path ends with the given text, or null. */
    public Request last(String method, String pathEnd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            Request r = received.get(i);
            if (r.method.equals(method) && r.path.endsWith(pathEnd)) {
                return r;
            }
        }
        return null;
    }

    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path,
                parseQuery(exchange.getRequestURI().getRawQuery()), headers, body);
        received.add(request);
        Reply reply;
        try {
            reply = dispatch(request);
        } catch (Failure f) {
            reply = error(f.status, f.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Reply dispatch(Request request) throws Exception {
        synchronized (state) {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(request.path);
                if (route.method.equals(request.method) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        request.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                    }
                    return route.handler.handle(request);
                }
            }
        }
        return error(404, "no route " + request.method + " " + request.path);
    }

    // ---- helpers for the route classes ----

    public static Reply json(Object body) {
        return new Reply(200, body instanceof JsonElement ? body.toString() : GSON.toJson(body), "application/json");
    }

    public static Reply status(int status, Object body) {
        return new Reply(status, body instanceof JsonElement ? body.toString() : GSON.toJson(body), "application/json");
    }

    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("message", message);
        o.addProperty("errorKey", message);
        return new Reply(status, o.toString(), "application/json");
    }

    /** {"data": [...]}: the ApiResponse wrapper the app reads. */
    public static Reply data(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("data", items);
        return json(o);
    }

    public JsonArray array(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The element of the named array whose field equals the value, or null. */
    public JsonObject find(String arrayName, String field, String value) {
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The user the Authorization header's token belongs to; a missing or unknown token is a 401. */
    public JsonObject user(Request request) {
        String auth = request.header("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("(?i)^(bearer|basic)\\s+", "").trim();
        JsonObject session = find("sessions", "accessToken", token);
        if (session == null) {
            throw new Failure(401, "invalid token");
        }
        JsonObject user = find("users", "username", session.get("username").getAsString());
        if (user == null) {
            throw new Failure(401, "unknown user");
        }
        return user;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            map.put(k, v);
        }
        return map;
    }
}

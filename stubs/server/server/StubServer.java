/*
 * Stand-in for the app's server (not the real server): a small working HTTP server on the JDK
 * alone that keeps its state in memory and answers every API class of the app from that state.
 * The app reaches it through its server_url setting (http://localhost:8180/). Each area of the
 * API registers its routes from its own class (see AREAS); tests start it in-process, and
 * `main` runs it on its own.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    public static final int DEFAULT_PORT = 8180;

    /** One handler of one method and path pattern ("api/users/{id}/contacts"). */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** An area of the API: registers its routes and keeps its own state. */
    public interface Area {
        void register(StubServer server);

        void reset();
    }

    /** This server's own address, for the links and pages it hands out. */
    public static String base() {
        return "http://localhost:" + DEFAULT_PORT + "/";
    }

    public static final class Request {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, Object> body;
        public final String token;
        final StubServer server;

        Request(StubServer server, String method, String token, Map<String, Object> body) {
            this.server = server;
            this.method = method;
            this.token = token;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String str(String name) {
            Object value = body.get(name);
            return value == null ? query.get(name) : String.valueOf(value);
        }

        /** The signed-in user; a missing or ended session answers 401, as the app expects. */
        public User user() {
            User user = token == null ? null : server.sessions.get(token);
            if (user == null) {
                throw new Reply(401, Json.map("status_code", 401L,
                        "message", "You have been logged in on another device. Please log in again."));
            }
            return user;
        }
    }

    public static final class Reply extends RuntimeException {
        public final int status;
        public final Object json;

        public Reply(int status, Object json) {
            super(null, null, false, false);
            this.status = status;
            this.json = json;
        }

        public static Reply ok(Object... pairs) {
            return new Reply(200, Json.map(pairs));
        }

        /** The second request style: the JSON text sealed in a {"response": …} envelope. */
        public static Reply sealed(Object json) {
            return new Reply(200, Json.map("response", Cipher.encrypt(Json.write(json))));
        }
    }

    /** A reply that is a file: its content type and bytes. */
    public static final class Bytes {
        public final String type;
        public final byte[] data;

        public Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** A user of the app, as the sign-in calls and every area look it up. */
    public static final class User {
        public final long id;
        public final String email;
        public final Map<String, Object> profile = new LinkedHashMap<>();
        public String encodedPin;
        /** The push token that the app's last login sent. */
        public String deviceId;

        User(long id, String email) {
            this.id = id;
            this.email = email;
        }
    }

    private static StubServer running;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    public final List<Area> areas = new ArrayList<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private long nextUserId = 1001;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        areas.add(new LaunchArea());
        areas.add(new MessagesArea());
        areas.add(new AuthArea());
        areas.add(new WebArea());
        areas.add(new ConsentArea());
        areas.add(new IdCardArea());
        areas.add(new WellnessArea());
        areas.add(new DataArea());
        areas.add(new BenefitsArea());
        for (Area area : areas) {
            area.register(this);
        }
        http.start();
    }

    /** Starts the server once per process on the default port and returns it with fresh state. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(DEFAULT_PORT);
        }
        running.reset();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public synchronized void reset() {
        users.clear();
        sessions.clear();
        nextUserId = 1001;
        for (Area area : areas) {
            area.reset();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return (T) area;
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    public void route(String method, String pattern, Route route) {
        routes.put(method + " " + pattern, route);
    }

    public synchronized User addUser(String email) {
        User user = new User(nextUserId++, email.trim().toLowerCase());
        users.put(user.email, user);
        return user;
    }

    public synchronized User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase());
    }

    public synchronized User userById(String id) {
        for (User user : users.values()) {
            if (String.valueOf(user.id).equals(id)) {
                return user;
            }
        }
        return null;
    }

    /** Starts a session for the user; any older session of that user ends. */
    public synchronized String openSession(User user) {
        sessions.values().removeIf(u -> u == user);
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Reply r) {
            reply = r;
        } catch (Exception e) {
            reply = new Reply(500, Json.map("status_code", 500L, "message", String.valueOf(e)));
        }
        boolean page = reply.json instanceof String;
        boolean file = reply.json instanceof Bytes;
        byte[] out = file ? ((Bytes) reply.json).data : (page ? (String) reply.json : Json.write(reply.json)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? ((Bytes) reply.json).type : (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Map<String, Object> body = Json.object(read(exchange.getRequestBody()));
        Request request = new Request(this, exchange.getRequestMethod(), token, body);
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String[] key = entry.getKey().split(" ", 2);
            String[] pattern = key[1].split("/");
            if (!key[0].equals(request.method) || pattern.length != path.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < path.length && match; i++) {
                if (pattern[i].startsWith("{")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), decode(path[i]));
                } else {
                    match = pattern[i].equals(path[i]);
                }
            }
            if (match) {
                request.params.putAll(params);
                synchronized (this) {
                    return entry.getValue().handle(request);
                }
            }
        }
        return new Reply(404, Json.map("status_code", 404L, "message", "No such page"));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("Stand-in server on http://localhost:" + DEFAULT_PORT + "/ with "
                + server.users.size() + " users");
    }
}

// Backend stand-in for tests and runs: the one HTTP server (127.0.0.1:80) that answers the app's
// calls in place of the estate's backend and the weather service. Each area's calls live in its
// <Area>Api class; the state is kept in memory, seeded from stubs/backend/data.json and each area's stubs/backend/data/<area>.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Backend {

    /** The areas whose calls the server answers, one line each. */
    private static final Runnable[] AREAS = {
            StartApi::routes,
            WeatherApi::routes,
            MessageApi::routes,
            AccountApi::routes,
            NeighbourApi::routes,
            PropertyApi::routes, PayApi::routes, WealthApi::routes,
            ConvenienceApi::routes,
            ProviderApi::routes,
            MarketApi::routes,
    };

    public interface Call {
        void handle(Req r) throws Exception;
    }

    /** The state: data.json as loaded, one top-level key per area, changed by the calls. */
    public static JSONObject data;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Call> routes = new HashMap<>();
    private static final Random random = new Random();
    private static Backend instance;

    /**
     * Starts the server once per JVM. A Robolectric sandbox has its own copy of this class, so
     * the server is kept in the system properties and the sandbox that starts it last takes its calls over.
     */
    public static synchronized Backend start() {
        if (instance != null && System.getProperties().get("backend.owner") == Backend.class) return instance;
        if (instance == null) reset();
        try {
            HttpServer server = (HttpServer) System.getProperties().get("backend.server");
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                server.start();
                System.getProperties().put("backend.server", server);
            } else {
                server.removeContext("/");
            }
            server.createContext("/", Backend::serve);
            System.getProperties().put("backend.owner", Backend.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return instance = new Backend();
    }

    /** Reloads the seed data and the areas' calls, and forgets the SMS codes. */
    public static synchronized void reset() {
        routes.clear();
        for (Runnable area : AREAS) area.run();
        try {
            data = read(Paths.get("stubs/backend/data.json"));
            // each area's own seed: stubs/backend/data/<area>.json, its top-level keys added
            Path dir = Paths.get("stubs/backend/data");
            if (Files.isDirectory(dir)) try (DirectoryStream<Path> areas = Files.newDirectoryStream(dir, "*.json")) {
                for (Path area : areas) {
                    JSONObject seed = read(area);
                    for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                        String k = keys.next();
                        if (data.has(k) && !k.equals("_")) throw new IllegalStateException(area + ": " + k + " is seeded twice");
                        data.put(k, seed.get(k));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        codes.clear();
    }

    private static JSONObject read(Path file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Answers every request whose path is {@code path}; a path ending in "/" answers all below it. */
    public static void route(String path, Call call) {
        routes.put(path, call);
    }

    /** Answers the next call of path with an error page (status 200, not the app's JSON), as a failing server does. */
    public static synchronized void failNext(String path) {
        Call real = routes.get(path);
        route(path, r -> {
            route(path, real);
            r.send(200, "text/html; charset=UTF-8", "<html><body>error</body></html>".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The SMS gateway's stand-in: a fresh code for the phone, written to the log. */
    public static synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.err.println("[backend] SMS to " + phone + ": " + code);
        return code;
    }

    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static synchronized boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    /** The first object of the list whose key has the value (compared as text; a missing key or value matches nothing), or null. */
    public static JSONObject find(JSONArray list, String key, Object value) throws JSONException {
        int i = index(list, key, value);
        return i < 0 ? null : list.getJSONObject(i);
    }

    /** Takes the object that find gives out of the list, if there is one. */
    static void remove(JSONArray list, String key, Object value) throws JSONException {
        list.remove(index(list, key, value));
    }

    private static int index(JSONArray list, String key, Object value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (value != null && String.valueOf(value).equals(list.getJSONObject(i).optString(key, null))) return i;
        }
        return -1;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (Backend.class) {
            Req r = null;
            try {
                r = new Req(ex);
                Call call = routes.get(path);
                for (int i = path.length(); call == null && (i = path.lastIndexOf('/', i - 1)) >= 0; ) call = routes.get(path.substring(0, i + 1));
                if (call == null) {
                    System.err.println("[backend] no call " + ex.getRequestMethod() + " " + path + " " + r.params);
                    send(ex, 404, "application/json; charset=UTF-8", new JSONObject().put("code", 404).put("msg", "no call " + path).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    call.handle(r);
                }
            } catch (Exception e) {
                System.err.println("[backend] " + path + " " + (r == null ? "" : r.params));
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One request: its parameters from the query string, a form body and a JSON body, and the replies. */
    public static class Req {
        public final HttpExchange ex;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        /** The body when it is a JSON object, else null. */
        public JSONObject json;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
            form(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                json = new JSONObject(text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    if (!json.isNull(k)) params.put(k, String.valueOf(json.opt(k)));
                }
            } else {
                form(text);
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** A parameter, or null. */
        public String p(String name) {
            return params.get(name);
        }

        /** The app's envelope {"code":..,"msg":..,"data":..}; a null data is left out. */
        public void reply(int code, String msg, Object data) throws Exception {
            json(new JSONObject().put("code", code).put("msg", msg).put("data", data));
        }

        public void ok(Object data) throws Exception {
            reply(200, "成功", data);
        }

        public void json(JSONObject o) throws IOException {
            send(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** A reply that is not JSON, such as a file. */
        public void send(int status, String type, byte[] bytes) throws IOException {
            Backend.send(ex, status, type, bytes);
        }
    }
}

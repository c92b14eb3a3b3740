/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
 * machine, at the address of the app's shipped settings file (src/main/assets/server.properties).
 * It understands both of the app's request paths (form field "para" holding JSON, query
 * "method=", multipart upload), answers {status, message, data}, keeps sessions (a request whose
 * userid and session don't match gets status -99) and computes every answer from the requests and
 * an in-memory store seeded from data.json beside this file. Tests and the start command start it
 * in their own JVM.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {

    /** A request: every query, form and "para" field by name, and the uploaded files' bytes. */
    public static class Req {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject para = new JsonObject();

        public String get(String name) {
            JsonElement e = para.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return fields.get(name);
        }

        public int getInt(String name, int def) {
            try {
                return (int) Double.parseDouble(get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        public long userId() {
            try {
                return Long.parseLong(get("userid"));
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** An answer with a status other than 1. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }

        public Fail(String message) {
            this(0, message);
        }
    }

    /** One endpoint: gives the "data" of a successful answer, or throws Fail. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    static final Gson GSON = new Gson();
    static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    /** Paths whose answer tells an expired session in its data (Endpoints.projectDetail), not by -99. */
    static final Set<String> SESSION_IN_DATA = Set.of("project/projectDetail", "project/vipProjectDetail");
    static HttpServer http;
    public static Store store;

    /** Starts the server once, at the port of the app's settings file, with a fresh store. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/server.properties")) {
            settings.load(in);
        }
        URI api = URI.create(settings.getProperty("Http_Server_API"));
        reset();
        Endpoints.register(ENDPOINTS);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", api.getPort()), 0);
        http.createContext("/", BackendServer::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** A fresh store seeded from data.json. */
    public static synchronized void reset() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/backend/data.json")),
                StandardCharsets.UTF_8);
        store = new Store(JsonParser.parseString(json).getAsJsonObject());
    }

    static void serve(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        byte[] raw = null;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Req req = parse(ex);
            if (path.startsWith("files/") || path.startsWith("page/")) {
                raw = store.file(path.substring(path.indexOf('/') + 1));
            } else {
                Endpoint endpoint = ENDPOINTS.get(path);
                if (endpoint == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                Object data;
                synchronized (BackendServer.class) {
                    if (req.userId() != 0 && !SESSION_IN_DATA.contains(path)) {
                        store.checkSession(req);
                    }
                    data = endpoint.handle(req);
                }
                answer.addProperty("status", 1);
                answer.addProperty("message", "成功");
                answer.add("data", data == null ? new JsonObject() : GSON.toJsonTree(data));
                if (path.startsWith("sns/")) {
                    answer = (JsonObject) data; // WeChat's web API (Endpoints) answers without the envelope
                }
            }
        } catch (Fail f) {
            answer.addProperty("status", f.status);
            answer.addProperty("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer.addProperty("status", 0);
            answer.addProperty("message", "服务器错误");
        }
        byte[] body = raw != null ? raw : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                raw == null ? "application/json; charset=utf-8" : path.endsWith(".html")
                        ? "text/html; charset=utf-8" : "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        readForm(ex.getRequestURI().getRawQuery(), req.fields);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), req.fields);
        }
        String para = req.fields.get("para");
        if (para != null && para.trim().startsWith("{")) {
            req.para = JsonParser.parseString(para).getAsJsonObject();
        }
        return req;
    }

    static void readForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static void readMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(name, bytes);
            } else {
                req.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The base address of the server, as the app's settings give it. */
    public static String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }
}

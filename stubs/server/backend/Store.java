/*
 * Stand-in for the backend's database: the in-memory store of the backend stand-in
 * (BackendServer), seeded from data.json and changed only by the requests it serves.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    final JsonObject data;
    /** The session of each logged-in user id. */
    final Map<Long, String> sessions = new HashMap<>();

    Store(JsonObject data) {
        this.data = data;
    }

    /** A named list of the store, e.g. "projects". */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The rows of a list that pass the test. */
    public List<JsonObject> find(String name, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(name)) {
            if (test.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** One page (counted from 1) of rows. */
    public static List<JsonObject> page(List<JsonObject> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** Fails with -99 unless the request's userid and session belong to a logged-in user. */
    public JsonObject checkSession(BackendServer.Req req) {
        String session = sessions.get(req.userId());
        if (session == null || !session.equals(req.get("session"))) {
            throw new BackendServer.Fail(-99, "身份验证过期，请重新登录");
        }
        return find("users", u -> u.get("id").getAsLong() == req.userId()).get(0);
    }

    /** A file that the server serves under files/ (pictures, the newest apk). */
    byte[] file(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/server/backend/files", name.replace("/", "")));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}

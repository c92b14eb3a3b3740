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
import java.util.Random;
import java.util.function.Predicate;

public class Store {
    final JsonObject data;
    /** The session of each logged-in user id. */
    final Map<Long, String> sessions = new HashMap<>();
    /** The SMS code last "sent" for each key (mobile and purpose); no SMS leaves this machine. */
    public final Map<String, String> codes = new HashMap<>();
    final Random random = new Random();
    /** When the store was seeded from data.json. */
    final long seeded = System.currentTimeMillis();
    /** The files users uploaded (avatars), served under files/ with the shipped ones. */
    final Map<String, byte[]> uploads = new HashMap<>();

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

    /** The user of a mobile number, or null. */
    public JsonObject user(String mobile) {
        List<JsonObject> rows = find("users", u -> u.get("mobile").getAsString().equals(mobile));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Starts a new session of the user and gives the login data the app keeps. */
    public JsonObject login(JsonObject user) {
        String session = Long.toHexString(random.nextLong());
        sessions.put(user.get("id").getAsLong(), session);
        JsonObject data = new JsonObject();
        for (String field : new String[] {"id", "mobile", "name", "nickname", "idcard", "icon"}) {
            data.add(field, user.get(field));
        }
        data.addProperty("session", session);
        return data;
    }

    /** "Sends" a new six-digit code for the key and keeps it, where a run can read it. */
    public String sendCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("SMS " + key + ": " + code);
        return code;
    }

    /** Whether the code is the one last sent for the key. */
    public boolean checkCode(String key, String code) {
        return code != null && code.equals(codes.get(key));
    }

    /** A file that the server serves under files/ and page/ (pictures, web pages, the newest apk). */
    byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        for (JsonObject version : find("versions", v -> v.get("name").getAsString().equals(name))) {
            return Files.readAllBytes(Paths.get(version.get("apk").getAsString()));
        }
        return Files.readAllBytes(Paths.get("stubs/server/backend/files", name.replace("/", "")));
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Adds a user of the mobile, with its own invite code and the inviter's in recommend. */
    public JsonObject addUser(String mobile, String pass, String recommend) {
        long id = 1;
        for (JsonObject u : find("users", u -> true)) {
            id = Math.max(id, u.get("id").getAsLong() + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("mobile", mobile);
        user.addProperty("pass", pass);
        for (String field : new String[] {"name", "nickname", "idcard", "icon", "openid"}) {
            user.addProperty(field, "");
        }
        user.addProperty("vip", 0);
        user.addProperty("inviteNum", "GN" + id);
        user.addProperty("recommend", recommend);
        user.addProperty("balance", 0);
        user.addProperty("createtime", now());
        list("users").add(user);
        return user;
    }

    /** Stand-in for 99bill, the billing service: it answers unpaid until a test lets it pay. */
    boolean billPays;

    public void billPays(boolean pays) {
        billPays = pays;
    }
}

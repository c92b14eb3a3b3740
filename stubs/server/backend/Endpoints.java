/*
 * Stand-in for the backend's endpoints: each path of the app's api.ApiUrls and util.ApiClient
 * that the backend stand-in (BackendServer) serves, computed from the request and the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.BackendServer.Endpoint;
import backend.BackendServer.Fail;
import backend.BackendServer.Req;

class Endpoints {

    static void register(Map<String, Endpoint> map) {
        map.put("user/login", Endpoints::login);
        map.put("project/mybanklist", r -> rows(Store.page(store().find("cards",
                c -> c.get("userid").getAsLong() == r.userId()), r.getInt("page", 1), r.getInt("pagesize", 10))));
        map.put("project/projectList", r -> projectPage(r, p -> viptag(p) == 0));
        map.put("project/newPersonProjectList", r -> projectPage(r, p -> viptag(p) == 2));
        map.put("project/vipList", r -> rows(projects(p -> viptag(p) == 1)));
        map.put("project/secProject", Endpoints::secProject);
        map.put("advert/advertList", Endpoints::advertList);
        map.put("app/checkVersion", Endpoints::checkVersion);
        map.put("feedback/createFeedBack", Endpoints::createFeedBack);
    }

    static Store store() {
        return BackendServer.store;
    }

    /** Logs in with the account (mobile) and password; a new session replaces the old one. */
    static Object login(Req r) {
        JsonObject user = store().user(r.get("account"));
        if (user == null || !user.get("pass").getAsString().equals(r.get("pass"))) {
            throw new Fail("账号或密码错误");
        }
        return store().login(user);
    }

    static int viptag(JsonObject p) {
        return p.has("viptag") ? p.get("viptag").getAsInt() : 0;
    }

    /** The projects that pass the test, newest first. */
    static List<JsonObject> projects(Predicate<JsonObject> test) {
        List<JsonObject> rows = store().find("projects", test);
        rows.sort(Comparator.comparing((JsonObject p) -> p.get("createtime").getAsString()).reversed());
        return rows;
    }

    /** A page of a project list; a status other than 0 keeps the projects of that status. */
    static JsonObject projectPage(Req r, Predicate<JsonObject> test) {
        int status = r.getInt("status", 0);
        List<JsonObject> rows = projects(p -> test.test(p)
                && (status == 0 || p.get("status").getAsInt() == status));
        JsonObject data = new JsonObject();
        data.addProperty("time", Store.now());
        data.add("data", rows(Store.page(rows, r.getInt("page", 1), r.getInt("pagesize", 10))));
        return data;
    }

    static JsonArray rows(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The seckill project, starting the number of minutes after now that the store gives. */
    static Object secProject(Req r) {
        List<JsonObject> rows = store().find("projects", p -> p.has("seckillInMinutes"));
        if (rows.isEmpty()) {
            throw new Fail("暂无秒杀项目");
        }
        JsonObject p = rows.get(0).deepCopy();
        long now = System.currentTimeMillis();
        p.addProperty("time", Store.time(now));
        p.addProperty("starttime", Store.time(now + p.get("seckillInMinutes").getAsLong() * 60000));
        return p;
    }

    static Object advertList(Req r) {
        JsonArray adverts = new JsonArray();
        for (JsonObject a : Store.page(store().find("adverts", a -> true), r.getInt("page", 0) + 1,
                r.getInt("pagesize", 10))) {
            JsonObject copy = a.deepCopy();
            copy.addProperty("link", BackendServer.base() + a.get("link").getAsString());
            copy.addProperty("imgurl", BackendServer.base() + "files/" + a.get("image").getAsString());
            adverts.add(copy);
        }
        return adverts;
    }

    /**
     * The newest of the published versions, with the md5 of its apk; its address only when it is
     * newer than the version code the app sends.
     */
    static Object checkVersion(Req r) throws Exception {
        JsonObject newest = store().find("versions", v -> true).stream()
                .max(Comparator.comparing(v -> v.get("versionCode").getAsInt())).get().deepCopy();
        int sent = r.getInt("version", 0);
        boolean newer = newest.get("versionCode").getAsInt() > sent;
        newest.addProperty("url", newer ? BackendServer.base() + "files/" + newest.get("name").getAsString() : "");
        newest.addProperty("md5", String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(store().file(newest.get("name").getAsString())))));
        return newest;
    }

    /** Keeps the logged-in user's message in the list "feedback". */
    static Object createFeedBack(Req r) {
        JsonObject row = new JsonObject();
        row.addProperty("id", store().list("feedback").size() + 1);
        row.addProperty("userid", store().checkSession(r).get("id").getAsLong());
        row.addProperty("content", r.get("content"));
        row.addProperty("createtime", Store.now());
        store().list("feedback").add(row);
        return row;
    }
}

/*
 * Stand-in for the backend's endpoints: each path of the app's api.ApiUrls and util.ApiClient
 * that the backend stand-in (BackendServer) serves, computed from the request and the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        map.put("project/vipList", r -> rows(Store.page(projects(p -> viptag(p) == 1), r.getInt("page", 1),
                r.getInt("pagesize", 10))));
        map.put("project/secProject", Endpoints::secProject);
        map.put("advert/advertList", Endpoints::advertList);
        map.put("app/checkVersion", Endpoints::checkVersion);
        map.put("project/projectDetail", r -> projectDetail(r, r.getInt("id", 0)));
        map.put("project/vipProjectDetail", r -> projectDetail(r, r.getInt("projectId", 0)));
        map.put("project/proNameSuccessList", Endpoints::proNameSuccessList);
        map.put("info/infoList", Endpoints::infoList);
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

    /**
     * A page of a project list; a filter code other than 0 keeps the projects of one status. The
     * list's codes (reserve 1, invest 2, end 3, full 4) swap 3 and 4 against a project's status
     * (full 3, ended 4).
     */
    static JsonObject projectPage(Req r, Predicate<JsonObject> test) {
        int code = r.getInt("status", 0);
        int status = code == 3 ? 4 : code == 4 ? 3 : code;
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

    /** The newest version when it is newer than the one the app sends, else no address. */
    static Object checkVersion(Req r) {
        JsonObject newest = store().data.getAsJsonObject("version").deepCopy();
        int sent = r.getInt("version", 0);
        boolean newer = newest.get("versionCode").getAsInt() > sent;
        newest.addProperty("url", newer ? BackendServer.base() + "files/" + newest.get("name").getAsString() : "");
        return newest;
    }

    /**
     * A project with its number of bookings (appio, the detail's booked count) and what the asking
     * user (if any) sees of it: booked (whether 1 in the booking state, appointmentStatus 1), a
     * newcomer project (isnewbuyer) and a newcomer user (no paid purchase yet, isNewUser), and the
     * absolute addresses of its protocol and detail pages.
     */
    static Object projectDetail(Req r, int id) {
        List<JsonObject> rows = store().find("projects", p -> p.get("id").getAsInt() == id);
        if (rows.isEmpty()) {
            throw new Fail("项目不存在");
        }
        JsonObject p = rows.get(0).deepCopy();
        long user = r.userId();
        boolean booked = !store().find("bookings", b -> b.get("userid").getAsLong() == user
                && b.get("projectid").getAsInt() == id).isEmpty();
        boolean paid = !store().find("purchases", b -> b.get("userid").getAsLong() == user
                && "1".equals(b.get("status").getAsString())).isEmpty();
        p.addProperty("appio", store().find("bookings", b -> b.get("projectid").getAsInt() == id).size());
        p.addProperty("appointmentStatus", booked ? 1 : 0);
        if (booked && p.get("status").getAsInt() == 1) {
            p.addProperty("whether", 1);
        }
        p.addProperty("isnewbuyer", viptag(p) == 2 ? 1 : 0);
        p.addProperty("isNewUser", paid ? 0 : 1);
        for (String page : new String[] {"protocolurl", "outlink"}) {
            if (p.has(page)) {
                p.addProperty(page, BackendServer.base() + p.get(page).getAsString());
            }
        }
        return p;
    }

    /** The investors of a project: each user's paid amount in it, largest first. */
    static Object proNameSuccessList(Req r) {
        int id = r.getInt("projectId", 0);
        Map<Long, Double> sums = new java.util.HashMap<>();
        for (JsonObject b : store().find("purchases", b -> b.get("projectid").getAsInt() == id
                && "1".equals(b.get("status").getAsString()))) {
            sums.merge(b.get("userid").getAsLong(), b.get("amount").getAsDouble(), Double::sum);
        }
        List<JsonObject> ranking = new java.util.ArrayList<>();
        sums.forEach((user, amount) -> {
            JsonObject row = new JsonObject();
            row.add("phoneNo", store().find("users", u -> u.get("id").getAsLong() == user).get(0).get("mobile"));
            row.addProperty("amount", amount);
            ranking.add(row);
        });
        ranking.sort(Comparator.comparing((JsonObject row) -> row.get("amount").getAsDouble()).reversed());
        return rows(ranking);
    }

    /** A page (counted from 0) of the articles of a type, newest first, with absolute addresses. */
    static Object infoList(Req r) {
        int type = r.getInt("type", 0);
        List<JsonObject> rows = store().find("articles", a -> a.get("type").getAsInt() == type);
        rows.sort(Comparator.comparing((JsonObject a) -> a.get("updatetime").getAsString()).reversed());
        JsonArray articles = new JsonArray();
        for (JsonObject a : Store.page(rows, r.getInt("page", 0) + 1, r.getInt("pagesize", 10))) {
            JsonObject copy = a.deepCopy();
            copy.addProperty("outlink", BackendServer.base() + a.get("outlink").getAsString());
            articles.add(copy);
        }
        return articles;
    }
}

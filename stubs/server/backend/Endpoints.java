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
        map.put("project/vipList", r -> rows(projects(p -> viptag(p) == 1)));
        map.put("project/secProject", Endpoints::secProject);
        map.put("advert/advertList", Endpoints::advertList);
        map.put("app/checkVersion", Endpoints::checkVersion);
        map.put("user/userInfo", Endpoints::userInfo);
        map.put("user/updateUserInfo", Endpoints::updateUserInfo);
        map.put("pay/payAmountSum", r -> sum("purchases", r, Endpoints::paid, "amount"));
        map.put("pay/returnAmount", r -> sum("earnings", r, e -> true, "Interest"));
        map.put("project/myAppioProjectCount", r -> mine("bookings", r, b -> true).size());
        map.put("project/buyProjectCount", r -> mine("purchases", r, p -> true).size());
        map.put("project/buyProjectSuccessCount", r -> mine("purchases", r, Endpoints::paid).size());
        map.put("user/updateIcon", Endpoints::updateIcon);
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

    /** The newest version when it is newer than the one the app sends, else no address. */
    static Object checkVersion(Req r) {
        JsonObject newest = store().data.getAsJsonObject("version").deepCopy();
        int sent = r.getInt("version", 0);
        boolean newer = newest.get("versionCode").getAsInt() > sent;
        newest.addProperty("url", newer ? BackendServer.base() + "files/" + newest.get("name").getAsString() : "");
        return newest;
    }

    /**
     * The user's profile: the user row under the names of the app's MyInfo, with the wallet
     * balance as amount, the inviter's mobile and the count of claimable lucky money.
     */
    static Object userInfo(Req r) {
        JsonObject user = store().checkSession(r);
        JsonObject info = new JsonObject();
        info.addProperty("userid", user.get("id").getAsLong());
        for (String field : new String[] {"nickname", "name", "mobile", "idcard", "icon", "vip"}) {
            info.add(field, user.get(field));
        }
        info.add("amount", user.get("balance"));
        String recommend = user.has("recommend") ? user.get("recommend").getAsString() : "";
        List<JsonObject> inviter = store().find("users", u -> !recommend.isEmpty()
                && recommend.equals(u.get("inviteNum").getAsString()));
        info.addProperty("recommenderAccount", inviter.isEmpty() ? "" : inviter.get(0).get("mobile").getAsString());
        info.addProperty("redCount", mine("redpackets", r, p -> p.get("status").getAsInt() == 0).size());
        return info;
    }

    /** The rows of a list that belong to the requesting user and pass the test. */
    static List<JsonObject> mine(String list, Req r, Predicate<JsonObject> test) {
        return store().find(list, row -> row.get("userid").getAsLong() == r.userId() && test.test(row));
    }

    /** Whether a purchase is paid. */
    static boolean paid(JsonObject purchase) {
        return "1".equals(purchase.get("status").getAsString());
    }

    /** The sum of a field over the user's rows that pass the test. */
    static Object sum(String list, Req r, Predicate<JsonObject> test, String field) {
        return mine(list, r, test).stream().mapToDouble(row -> row.get(field).getAsDouble()).sum();
    }

    /** Saves the nickname the user chose. */
    static Object updateUserInfo(Req r) {
        store().checkSession(r).addProperty("nickname", r.get("nickname"));
        return null;
    }

    /** Keeps the uploaded avatar among the served files; its address becomes the user's icon. */
    static Object updateIcon(Req r) {
        JsonObject user = store().checkSession(r);
        String name = "icon" + r.userId() + "-" + store().uploads.size() + ".jpg";
        store().uploads.put(name, r.files.get("imgData"));
        user.addProperty("icon", BackendServer.base() + "files/" + name);
        return user.get("icon");
    }
}

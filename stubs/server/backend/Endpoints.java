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
        map.put("pay/payStatusList", r -> pageOf(r, investRows(r, p -> true)));
        map.put("pay/paySuccessRecord", r -> pageOf(r, investRows(r, p -> "1".equals(p.get("status").getAsString()))));
        map.put("project/myAppionProjectList", Endpoints::myBookings);
        map.put("pay/returnMoneyList", Endpoints::returnMoneyList);
        map.put("user/myBankList", Endpoints::myBankList);
        map.put("user/myPublicistList", r -> pageOf(r, invited(r)));
        map.put("user/myPublicistMsg", Endpoints::publicistMsg);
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

    /** One page of rows, by the request's page and pagesize. */
    static JsonArray pageOf(Req r, List<JsonObject> rows) {
        return rows(Store.page(rows, r.getInt("page", 1), r.getInt("pagesize", 10)));
    }

    /** The user's rows of a list, newest first by the time field, as copies with their project's names. */
    static List<JsonObject> ownRows(Req r, String list, String time, Predicate<JsonObject> test) {
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject row : store().find(list, o -> o.get("userid").getAsLong() == r.userId() && test.test(o))) {
            JsonObject copy = row.deepCopy();
            JsonObject p = store().find("projects", o -> o.get("id").getAsLong() == row.get("projectid").getAsLong()).get(0);
            for (String field : new String[] {"TYPE", "nature", "proNumber", "name"}) {
                copy.add(field, p.get(field));
            }
            copy.add("project", p);
            rows.add(copy);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get(time).getAsString()).reversed());
        return rows;
    }

    /** The user's purchases as invest records: status "1" (paid) is bank status "0000"; url: the project's public page. */
    static List<JsonObject> investRows(Req r, Predicate<JsonObject> test) {
        List<JsonObject> rows = ownRows(r, "purchases", "takeuptime", test);
        for (JsonObject o : rows) {
            String status = o.get("status").getAsString();
            o.addProperty("bankstatus", "1".equals(status) ? "0000" : status);
            o.add("paybank", o.get("bankname"));
            o.add("paybankid", o.get("banknumber"));
            o.remove("project");
            o.addProperty("url", BackendServer.base() + "page/reveal.html?id=" + o.get("projectid").getAsString());
        }
        return rows;
    }

    /** The user's bookings, with the start time and the status of the booked project. */
    static Object myBookings(Req r) {
        List<JsonObject> rows = ownRows(r, "bookings", "createtime", o -> true);
        for (JsonObject o : rows) {
            JsonObject p = o.remove("project").getAsJsonObject();
            o.add("starttime", p.get("starttime"));
            o.addProperty("status", p.get("status").getAsString());
        }
        return pageOf(r, rows);
    }

    /** The user's earnings, one per repayment, with the purchase they come from (card, amount). */
    static Object returnMoneyList(Req r) {
        List<JsonObject> rows = ownRows(r, "earnings", "BackMoneyDate", o -> true);
        for (JsonObject o : rows) {
            JsonObject buy = store().find("purchases", b -> b.get("id").equals(o.get("purchaseid"))).get(0);
            o.add("bankName", buy.get("bankname"));
            o.add("paybankid", buy.get("banknumber"));
            o.add("paytime", buy.get("takeuptime"));
            o.add("amount", buy.get("amount"));
            o.add("investAmount", buy.get("amount"));
            o.add("projectId", o.get("projectid"));
            o.add("yield", o.remove("project").getAsJsonObject().get("rateOfReturn"));
        }
        JsonObject data = new JsonObject();
        data.add("data", pageOf(r, rows));
        return data;
    }

    /** The user's cards, each with how many projects it paid for. */
    static Object myBankList(Req r) {
        List<JsonObject> cards = new java.util.ArrayList<>();
        for (JsonObject c : store().find("cards", c -> c.get("userid").getAsLong() == r.userId())) {
            JsonObject copy = c.deepCopy();
            copy.addProperty("buyCount", store().find("purchases", b -> b.get("userid").equals(c.get("userid"))
                    && "1".equals(b.get("status").getAsString()) && b.get("banknumber").equals(c.get("banknumber")))
                    .stream().map(b -> b.get("projectid").getAsLong()).distinct().count());
            cards.add(copy);
        }
        return pageOf(r, cards);
    }

    /** The users who registered with the user's invite code, newest first. */
    static List<JsonObject> invited(Req r) {
        String code = store().checkSession(r).get("inviteNum").getAsString();
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject u : store().find("users", u -> code.equals(u.get("recommend").getAsString()))) {
            JsonObject row = new JsonObject();
            for (String field : new String[] {"icon", "mobile", "createtime"}) {
                row.add(field, u.get(field));
            }
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject u) -> u.get("createtime").getAsString()).reversed());
        return rows;
    }

    /** The user's invite code and how many registered with it. */
    static Object publicistMsg(Req r) {
        JsonObject data = new JsonObject();
        data.addProperty("invite", invited(r).size());
        data.add("recommendCode", store().checkSession(r).get("inviteNum"));
        return data;
    }
}

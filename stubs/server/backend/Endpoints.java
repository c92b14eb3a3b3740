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
        map.put("wallet/getWallet", Endpoints::getWallet);
        map.put("wallet/withdrawPost", Endpoints::withdrawPost);
        map.put("red/listRedByUser", Endpoints::listRedByUser);
        map.put("red/redEnvelope", Endpoints::redEnvelope);
        map.put("red/redRule", r -> activity(r.getInt("activityId", 0)).get("rule").getAsString());
        map.put("advert/getActivityList", Endpoints::activityList);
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
     * The wallet: the balance, the received lucky money (in) and the withdrawals (out; failed
     * ones, 112-114, not counted), newest first.
     */
    static Object getWallet(Req r) {
        JsonObject user = store().checkSession(r);
        List<JsonObject> rows = new java.util.ArrayList<>();
        double income = 0, out = 0;
        for (JsonObject p : store().find("redpackets", p -> p.get("userid").getAsLong() == r.userId()
                && p.get("status").getAsInt() == 1)) {
            rows.add(luckyMoney(p));
            income += p.get("amount").getAsDouble();
        }
        for (JsonObject w : store().find("withdrawals", w -> w.get("userid").getAsLong() == r.userId())) {
            JsonObject row = new JsonObject();
            row.addProperty("datatype", 2);
            row.add("redamount", w.get("amount"));
            row.add("redstatus", w.get("status"));
            row.add("redgettime", w.get("createtime"));
            rows.add(row);
            int status = w.get("status").getAsInt();
            out += status >= 112 && status <= 114 ? 0 : w.get("amount").getAsDouble();
        }
        rows.sort(Comparator.comparing((JsonObject w) -> w.get("redgettime").getAsString()).reversed());
        JsonObject data = new JsonObject();
        data.add("amount", user.get("balance"));
        data.addProperty("income", income);
        data.addProperty("withdrawals", out);
        data.add("userRedGetList", rows(rows));
        return data;
    }

    /** A withdrawal of 10 up to the balance to a card of the user's; it waits (status 0). */
    static Object withdrawPost(Req r) {
        JsonObject user = store().checkSession(r);
        double amt = Double.parseDouble(r.get("amt")), balance = user.get("balance").getAsDouble();
        if (store().find("cards", c -> c.get("userid").getAsLong() == r.userId()
                && c.get("banknumber").getAsString().equals(r.get("bankCardNo"))).isEmpty()) {
            throw new Fail("银行卡不存在");
        }
        if (amt < 10 || amt > balance) {
            throw new Fail(amt < 10 ? "提现金额不能少于10元" : "提现金额不能大于余额");
        }
        user.addProperty("balance", Math.round((balance - amt) * 100) / 100.0);
        JsonObject w = new JsonObject();
        w.addProperty("id", store().list("withdrawals").size() + 1);
        w.addProperty("userid", r.userId());
        w.addProperty("merchantId", "W" + Store.now().replaceAll("\\D", "") + w.get("id").getAsInt());
        w.addProperty("amount", amt);
        w.addProperty("bankname", r.get("bank"));
        w.addProperty("banknumber", r.get("bankCardNo"));
        w.addProperty("name", r.get("username"));
        w.addProperty("status", 0);
        w.addProperty("createtime", Store.now());
        store().list("withdrawals").add(w);
        JsonObject data = new JsonObject();
        data.add("merchantId", w.get("merchantId"));
        return data;
    }

    /** The user's lucky money of a status (0 pending, 1 received, -1 expired), newest first. */
    static Object listRedByUser(Req r) {
        int status = r.getInt("status", 0) < 0 ? 2 : r.getInt("status", 0);
        List<JsonObject> rows = store().find("redpackets", p -> p.get("userid").getAsLong() == r.userId()
                && p.get("status").getAsInt() == status);
        rows.sort(Comparator.comparing((JsonObject p) -> p.get("createtime").getAsString()).reversed());
        JsonArray list = new JsonArray();
        rows.forEach(p -> list.add(luckyMoney(p)));
        return list;
    }

    /** Claims a pending lucky money whose condition the user meets: its amount joins the balance. */
    static Object redEnvelope(Req r) {
        JsonObject user = store().checkSession(r);
        List<JsonObject> found = store().find("redpackets", p -> p.get("userid").getAsLong() == r.userId()
                && p.get("redgetnum").getAsString().equals(r.get("redGetNum")));
        if (found.isEmpty()) {
            throw new Fail("红包不存在");
        }
        JsonObject p = found.get(0), money = luckyMoney(p);
        if (p.get("status").getAsInt() != 0) {
            throw new Fail(p.get("status").getAsInt() == 1 ? "红包已领取" : "红包已过期");
        }
        if (money.get("synstatus").getAsInt() != 1) {
            throw new Fail(money.get("remark").getAsString());
        }
        p.addProperty("status", 1);
        p.addProperty("gettime", Store.now());
        double balance = user.get("balance").getAsDouble() + p.get("amount").getAsDouble();
        user.addProperty("balance", Math.round(balance * 100) / 100.0);
        JsonObject data = new JsonObject();
        data.add("redGetTime", p.get("gettime"));
        return data;
    }

    /** The activities as the lucky money list's adverts. */
    static Object activityList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject a : store().find("activities", a -> true)) {
            JsonObject adv = new JsonObject();
            adv.add("title", a.get("title"));
            adv.addProperty("imgurl", BackendServer.base() + "files/" + a.get("image").getAsString());
            adv.addProperty("url", BackendServer.base() + a.get("link").getAsString());
            adv.add("description", a.get("description"));
            list.add(adv);
        }
        return list;
    }

    static JsonObject activity(int id) {
        List<JsonObject> rows = store().find("activities", a -> a.get("id").getAsInt() == id);
        if (rows.isEmpty()) {
            throw new Fail("活动不存在");
        }
        return rows.get(0);
    }

    /**
     * A lucky money as the app reads it: claimable (synstatus 1) once the user's paid purchases
     * reach its activity's minInvest, else locked with the activity's remark.
     */
    static JsonObject luckyMoney(JsonObject p) {
        JsonObject a = activity(p.get("actid").getAsInt());
        double invested = store().find("purchases", b -> b.get("userid").getAsLong() == p.get("userid").getAsLong()
                && "1".equals(b.get("status").getAsString())).stream()
                .mapToDouble(b -> b.get("amount").getAsDouble()).sum();
        int status = p.get("status").getAsInt();
        JsonObject m = new JsonObject();
        m.add("id", p.get("id"));
        m.add("redgetnum", p.get("redgetnum"));
        m.add("redamount", p.get("amount"));
        m.addProperty("redstatus", status == 2 ? -1 : status);
        m.addProperty("synstatus", invested >= a.get("minInvest").getAsDouble() ? 1 : 0);
        m.add("redtimeout", p.get("timeout"));
        m.add("redcreatetime", p.get("createtime"));
        m.add("redgettime", p.get("gettime"));
        m.add("userid", p.get("userid"));
        m.add("actid", a.get("id"));
        m.add("actname", a.get("actname"));
        m.addProperty("datatype", 1);
        m.add("remark", a.get("remark"));
        return m;
    }
}

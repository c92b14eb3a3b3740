/*
 * Stand-in for the backend's endpoints: each path of the app's api.ApiUrls and util.ApiClient
 * that the backend stand-in (BackendServer) serves, computed from the request and the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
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
        map.put("project/mybanklist", r -> rows(Store.page(mine("cards", r, c -> true), r.getInt("page", 1),
                r.getInt("pagesize", 10))));
        map.put("project/projectList", r -> projectPage(r, p -> viptag(p) == 0));
        map.put("project/newPersonProjectList", r -> projectPage(r, p -> viptag(p) == 2));
        map.put("project/vipList", r -> rows(Store.page(projects(p -> viptag(p) == 1), r.getInt("page", 1),
                r.getInt("pagesize", 10))));
        map.put("project/secProject", Endpoints::secProject);
        map.put("advert/advertList", Endpoints::advertList);
        map.put("app/checkVersion", Endpoints::checkVersion);
        map.put("user/typeCode", Endpoints::typeCode);
        map.put("user/verTypeCode", r -> code(r, r.get("verificationCode")));
        map.put("user/regUser", Endpoints::regUser);
        map.put("user/repass", Endpoints::repass);
        map.put("user/myTarget", Endpoints::myTarget);
        map.put("user/regWxWeb", Endpoints::regWxWeb);
        map.put("user/bindWxWeb", Endpoints::bindWxWeb);
        map.put("sns/oauth2/access_token", Endpoints::wxAccessToken);
        map.put("sns/userinfo", Endpoints::wxUserInfo);
        map.put("wallet/getWallet", Endpoints::getWallet);
        map.put("wallet/withdrawPost", Endpoints::withdrawPost);
        map.put("red/listRedByUser", Endpoints::listRedByUser);
        map.put("red/redEnvelope", Endpoints::redEnvelope);
        map.put("red/redRule", r -> activity(r.getInt("activityId", 0)).get("rule").getAsString());
        map.put("advert/getActivityList", Endpoints::activityList);
        map.put("user/userInfo", Endpoints::userInfo);
        map.put("user/updateUserInfo", Endpoints::updateUserInfo);
        map.put("pay/payAmountSum", r -> sum("purchases", r, Endpoints::paid, "amount"));
        map.put("pay/returnAmount", r -> sum("earnings", r, e -> true, "Interest"));
        map.put("project/myAppioProjectCount", r -> mine("bookings", r, b -> true).size());
        map.put("project/buyProjectCount", r -> mine("purchases", r, p -> true).size());
        map.put("project/buyProjectSuccessCount", r -> mine("purchases", r, Endpoints::paid).size());
        map.put("user/updateIcon", Endpoints::updateIcon);
        map.put("pay/payStatusList", r -> pageOf(r, investRows(r, p -> true)));
        map.put("pay/paySuccessRecord", r -> pageOf(r, investRows(r, Endpoints::paid)));
        map.put("project/myAppionProjectList", Endpoints::myBookings);
        map.put("pay/returnMoneyList", Endpoints::returnMoneyList);
        map.put("user/myBankList", Endpoints::myBankList);
        map.put("user/myPublicistList", r -> pageOf(r, invited(r)));
        map.put("user/myPublicistMsg", Endpoints::publicistMsg);
        map.put("project/userInvestStatus", Endpoints::userInvestStatus);
        map.put("project/getMyAppioProjectOne", Endpoints::myAppioProjectOne);
        map.put("wallet/getBankList", r -> rows(banks(b -> true)));
        map.put("bill/getBillBankData", Endpoints::billBankData);
        map.put("bill/getBookingCode", Endpoints::billCode);
        map.put("bill/getBillDynCode", r -> { project(r, 2, "该项目当前不可投资"); return billCode(r); });
        map.put("bill/booking", Endpoints::booking);
        map.put("bill/bookingBillPay", r -> { billOrder(r); return saveCard(r, book(r)); });
        map.put("bill/buyingBillPay", Endpoints::buyingBillPay);
        map.put("feedback/createFeedBack", Endpoints::createFeedBack);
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

    /** The seckill project, starting the number of minutes that the store gives after it was seeded. */
    static Object secProject(Req r) {
        List<JsonObject> rows = store().find("projects", p -> p.has("seckillInMinutes"));
        if (rows.isEmpty()) {
            throw new Fail("暂无秒杀项目");
        }
        JsonObject p = rows.get(0).deepCopy();
        long now = System.currentTimeMillis();
        p.addProperty("time", Store.time(now));
        p.addProperty("starttime", Store.time(store().seeded + p.get("seckillInMinutes").getAsLong() * 60000));
        return pages(p);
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
        newest.remove("apk");
        return newest;
    }

    /** "Sends" an SMS code for the mobile and purpose (type 1 register, 2 reset password). */
    static Object typeCode(Req r) {
        String mobile = r.get("mobile");
        if ((store().user(mobile) != null) != "2".equals(r.get("type"))) {
            throw new Fail(store().user(mobile) != null ? "该手机号已注册" : "该手机号未注册");
        }
        store().sendCode(mobile + "#" + r.get("type"));
        return null;
    }

    /** Fails unless the code is the one last sent to the mobile for the type. */
    static Object code(Req r, String code) {
        if (!store().checkCode(r.get("mobile") + "#" + r.get("type"), code)) {
            throw new Fail("验证码错误");
        }
        return null;
    }

    /** A new account of the mobile, with its own invite code and the inviter's in recommend. */
    static JsonObject newUser(String mobile, String pass, String inviteNum, String code) {
        if (!store().checkCode(mobile + "#1", code)) {
            throw new Fail("验证码错误");
        }
        if (store().user(mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        // the invite code is the inviter's own code or its mobile
        List<JsonObject> inviter = store().find("users", u -> u.get("inviteNum").getAsString()
                .equalsIgnoreCase(inviteNum) || u.get("mobile").getAsString().equals(inviteNum));
        if (!inviteNum.isEmpty() && inviter.isEmpty()) {
            throw new Fail("邀请码不存在");
        }
        store().codes.remove(mobile + "#1");
        return store().addUser(mobile, pass, inviter.isEmpty() ? "" : inviter.get(0).get("inviteNum").getAsString());
    }

    static Object regUser(Req r) {
        newUser(r.get("mobile"), r.get("pass"), r.get("inviteNum"), r.get("verificationCode"));
        return null;
    }

    /** Sets a new password after the reset code (type 2) of the mobile. */
    static Object repass(Req r) {
        JsonObject user = store().user(r.get("mobile"));
        if (user == null || !store().checkCode(r.get("mobile") + "#2", r.get("verificationCode"))) {
            throw new Fail("验证码错误");
        }
        store().codes.remove(r.get("mobile") + "#2");
        user.addProperty("pass", r.get("pass"));
        return null;
    }

    /** The push tags of the user: the VIP level and each project it has paid for. */
    static Object myTarget(Req r) {
        JsonObject user = store().checkSession(r);
        StringBuilder tags = new StringBuilder("vip" + user.get("vip").getAsInt());
        mine("purchases", r, Endpoints::paid).stream()
                .map(p -> p.get("projectid").getAsString()).distinct()
                .forEach(id -> tags.append(",project").append(id));
        JsonObject data = new JsonObject();
        data.addProperty("tags", tags.toString());
        return data;
    }

    /** Fails when the WeChat user of the profile is bound to an account other than the user. */
    static JsonObject wxProfile(Req r, JsonObject user) {
        JsonObject wx = r.para.getAsJsonObject("json");
        String openid = wx.get("openid").getAsString();
        if (store().find("users", u -> openid.equals(u.get("openid").getAsString()) && u != user).size() > 0) {
            throw new Fail("该微信已绑定其他账号");
        }
        return wx;
    }

    /** Registers a new account by SMS code, bound to the WeChat user, and logs it in. */
    static Object regWxWeb(Req r) {
        JsonObject wx = wxProfile(r, null);
        JsonObject user = newUser(r.get("account"), r.get("pass"), r.get("inviteNum"), r.get("code"));
        user.add("openid", wx.get("openid"));
        user.add("nickname", wx.get("nickname"));
        user.add("icon", wx.get("headimgurl"));
        return store().login(user);
    }

    /** Binds the WeChat user to an existing account after checking its password, and logs it in. */
    static Object bindWxWeb(Req r) {
        JsonObject user = store().user(r.get("account"));
        if (user == null || !user.get("pass").getAsString().equals(r.get("pass"))) {
            throw new Fail("账号或密码错误");
        }
        user.add("openid", wxProfile(r, user).get("openid"));
        return store().login(user);
    }

    /*
     * WeChat's web API (sns/...), answered in its own shape (no envelope) for the WeChat user that
     * signed in on the WeChat stand-in (WXAPIFactory); the access token is the sign-in code.
     */
    static Object wxAccessToken(Req r) {
        // Only code is read here; appid, secret and grant_type go unchecked, while WeChat's
        // sns/oauth2/access_token rejects a request whose appid or secret is wrong.
        String profile = WXAPIFactory.codes.get(r.get("code"));
        if (profile == null) {
            return wxError(40029, "invalid code");
        }
        JsonObject wx = JsonParser.parseString(profile).getAsJsonObject();
        JsonObject token = new JsonObject();
        // The access token here is the sign-in code itself, and no refresh_token is given, unlike
        // WeChat, which issues a separate access_token together with a refresh_token.
        token.addProperty("access_token", r.get("code"));
        token.addProperty("expires_in", 7200);
        token.add("openid", wx.get("openid"));
        token.add("unionid", wx.get("unionid"));
        token.addProperty("scope", "snsapi_userinfo");
        return token;
    }

    static Object wxUserInfo(Req r) {
        // Only access_token is read here; the openid that WeChat's sns/userinfo also takes is
        // never checked.
        String profile = WXAPIFactory.codes.get(r.get("access_token"));
        return profile == null ? wxError(40001, "invalid credential, access_token is invalid")
                : JsonParser.parseString(profile).getAsJsonObject();
    }

    static JsonObject wxError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errcode", code);
        error.addProperty("errmsg", message);
        return error;
    }

    /**
     * The wallet: the balance, the received lucky money (in) and the withdrawals (out; failed
     * ones, 112-114, not counted), newest first.
     */
    static Object getWallet(Req r) {
        JsonObject user = store().checkSession(r);
        List<JsonObject> rows = new java.util.ArrayList<>();
        double income = 0, out = 0;
        for (JsonObject p : mine("redpackets", r, p -> p.get("status").getAsInt() == 1)) {
            rows.add(luckyMoney(p));
            income += p.get("amount").getAsDouble();
        }
        for (JsonObject w : mine("withdrawals", r, w -> true)) {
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
        if (mine("cards", r, c -> c.get("banknumber").getAsString().equals(r.get("bankCardNo"))).isEmpty()) {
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
        List<JsonObject> rows = mine("redpackets", r, p -> redStatus(p) == status);
        rows.sort(Comparator.comparing((JsonObject p) -> p.get("createtime").getAsString()).reversed());
        JsonArray list = new JsonArray();
        rows.forEach(p -> list.add(luckyMoney(p)));
        return list;
    }

    /** Claims a pending lucky money whose condition the user meets: its amount joins the balance. */
    static Object redEnvelope(Req r) {
        JsonObject user = store().checkSession(r);
        List<JsonObject> found = mine("redpackets", r, p -> p.get("redgetnum").getAsString().equals(r.get("redGetNum")));
        if (found.isEmpty()) {
            throw new Fail("红包不存在");
        }
        JsonObject p = found.get(0), money = luckyMoney(p);
        if (redStatus(p) != 0) {
            throw new Fail(redStatus(p) == 1 ? "红包已领取" : "红包已过期");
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

    /** A lucky money's status (0 pending, 1 received, 2 expired): a pending one past its timeout is expired. */
    static int redStatus(JsonObject p) {
        int status = p.get("status").getAsInt();
        return status == 0 && p.has("timeout") && p.get("timeout").getAsString().compareTo(Store.now()) < 0 ? 2 : status;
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
                && paid(b)).stream()
                .mapToDouble(b -> b.get("amount").getAsDouble()).sum();
        int status = redStatus(p);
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
        info.addProperty("redCount", mine("redpackets", r, p -> redStatus(p) == 0).size());
        info.addProperty("gain", (Double) sum("earnings", r, e -> true, "Interest"));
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

    /** One page of rows, by the request's page and pagesize. */
    static JsonArray pageOf(Req r, List<JsonObject> rows) {
        return rows(Store.page(rows, r.getInt("page", 1), r.getInt("pagesize", 10)));
    }

    /** The user's rows of a list, newest first by the time field, as copies with their project's names. */
    static List<JsonObject> ownRows(Req r, String list, String time, Predicate<JsonObject> test) {
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject row : mine(list, r, test)) {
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
        for (JsonObject c : mine("cards", r, c -> true)) {
            JsonObject copy = c.deepCopy();
            copy.addProperty("buyCount", store().find("purchases", b -> b.get("userid").equals(c.get("userid"))
                    && paid(b) && b.get("banknumber").equals(c.get("banknumber")))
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

    /** The name of a recommender, who must be a user with a paid purchase. */
    static Object userInvestStatus(Req r) {
        JsonObject user = store().user(r.get("recommendMobile"));
        if (user == null || store().find("purchases", p -> p.get("userid").equals(user.get("id"))
                && paid(p)).isEmpty()) {
            throw new Fail("该推荐号码机主尚未投资，请填写其它推荐人或留空");
        }
        JsonObject data = new JsonObject();
        data.add("name", user.get("name"));
        data.add("mobile", user.get("mobile"));
        return data;
    }

    /** The user's card of the number, or null. */
    static JsonObject card(long userId, String number) {
        List<JsonObject> cards = store().find("cards", c -> c.get("userid").getAsLong() == userId
                && c.get("banknumber").getAsString().equals(number));
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** The user's booking of the project, with the card and its holder it was booked with. */
    static Object myAppioProjectOne(Req r) {
        List<JsonObject> rows = mine("bookings", r, b -> b.get("projectid").getAsInt() == r.getInt("projectId", 0));
        if (rows.isEmpty()) {
            throw new Fail("您尚未预约该项目");
        }
        JsonObject booking = rows.get(0);
        JsonObject card = card(r.userId(), booking.get("banknumber").getAsString());
        JsonObject data = new JsonObject();
        data.add("fraction", booking.get("portion"));
        for (String field : new String[] {"amount", "bankname", "banknumber"}) {
            data.add(field, booking.get(field));
        }
        for (String field : new String[] {"icon", "remark", "name", "mobile"}) {
            data.add(field, card == null ? null : card.get(field));
        }
        data.add("idcard", card == null ? null : card.get("idCard"));
        return data;
    }

    /** The supported banks that pass the test, each with the address of its icon. */
    static List<JsonObject> banks(Predicate<JsonObject> test) {
        List<JsonObject> banks = new ArrayList<>();
        for (JsonObject bank : store().find("banks", test)) {
            JsonObject copy = bank.deepCopy();
            copy.addProperty("icon", BackendServer.base() + "files/" + bank.get("icon").getAsString());
            banks.add(copy);
        }
        return banks;
    }

    /** The supported bank that issued the card, by the first digits of its number. */
    static Object billBankData(Req r) {
        String number = String.valueOf(r.get("cardNo"));
        List<JsonObject> banks = store().find("banks", b -> number.matches("\\d{16,19}")
                && Arrays.stream(b.get("bins").getAsString().split(",")).anyMatch(number::startsWith));
        if (banks.isEmpty()) {
            throw new Fail("暂不支持该银行卡，请更换其它银行卡");
        }
        JsonObject data = new JsonObject();
        data.add("issuer", banks.get(0).get("bankname"));
        return data;
    }

    /** The project of the request in the status, or fails with the message. */
    static JsonObject project(Req r, int status, String message) {
        List<JsonObject> rows = store().find("projects", p -> p.get("id").getAsInt() == r.getInt("projectId", 0)
                && p.get("status").getAsInt() == status);
        if (rows.isEmpty()) {
            throw new Fail(message);
        }
        return rows.get(0);
    }

    /** 99bill's SMS code for a card: an order number and token, the code "sent" to the phone. */
    static Object billCode(Req r) {
        if (!String.valueOf(r.get("phoneNo")).matches("1[3-9]\\d{9}")) {
            throw new Fail("请输入正确的手机号码");
        }
        JsonObject order = new JsonObject();
        order.addProperty("externalRefNumber", "GN" + System.currentTimeMillis() + store().random.nextInt(10));
        order.addProperty("token", Long.toHexString(store().random.nextLong()));
        order.addProperty("userid", r.userId());
        order.addProperty("cardNo", r.get("cardNo"));
        order.addProperty("mobile", r.get("phoneNo"));
        store().list("billOrders").add(order);
        store().sendCode(r.get("phoneNo") + "/bill");
        JsonObject answer = new JsonObject();
        answer.add("externalRefNumber", order.get("externalRefNumber"));
        answer.add("token", order.get("token"));
        return answer;
    }

    /** The order of an earlier code request, used up once its token, card and SMS code match. */
    static JsonObject billOrder(Req r) {
        List<JsonObject> orders = mine("billOrders", r, o -> o.get("externalRefNumber").getAsString().equals(r.get("orderNo"))
                && o.get("token").getAsString().equals(r.get("token"))
                && o.get("cardNo").getAsString().equals(r.get("cardNo")));
        if (orders.isEmpty() || !store().checkCode(orders.get(0).get("mobile").getAsString() + "/bill", r.get("vcode"))) {
            throw new Fail("验证码错误，请重新获取");
        }
        store().list("billOrders").remove(orders.get(0));
        return orders.get(0);
    }

    static int nextId(String list) {
        return store().find(list, x -> true).stream().mapToInt(x -> x.get("id").getAsInt()).max().orElse(0) + 1;
    }

    /** The portions asked for, within the project's least and most and what is left of it. */
    static int portions(Req r, JsonObject project) {
        int fraction = r.getInt("fraction", 0);
        int min = project.get("minPortion").getAsInt();
        int max = Math.min(project.get("maxPortion").getAsInt(), project.get("total").getAsInt());
        if (fraction < min || fraction > max) {
            throw new Fail("份数须在" + min + "到" + max + "之间");
        }
        return fraction;
    }

    /** A new row of the list: the user's portions of the project, on the card of the request. */
    static JsonObject portionsRow(String list, Req r, JsonObject project, int fraction) {
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(list));
        row.addProperty("userid", r.userId());
        row.add("projectid", project.get("id"));
        row.addProperty("portion", fraction);
        row.addProperty("amount", fraction * project.get("portion").getAsDouble());
        row.addProperty("banknumber", r.get("cardNo"));
        row.addProperty("bankname", r.get("bankname"));
        return row;
    }

    /** A booking of a project in booking (one per user and project), on the card of the request. */
    static JsonObject book(Req r) {
        JsonObject project = project(r, 1, "该项目当前不可预约");
        int fraction = portions(r, project);
        if (!mine("bookings", r, b -> b.get("projectid").equals(project.get("id"))).isEmpty()) {
            throw new Fail("您已经预约过该项目");
        }
        JsonObject booking = portionsRow("bookings", r, project, fraction);
        booking.addProperty("number", "YY" + System.currentTimeMillis());
        booking.addProperty("createtime", Store.now());
        booking.addProperty("status", "1");
        store().list("bookings").add(booking);
        return booking;
    }

    /** A booking on one of the user's saved cards, which needs no SMS code. */
    static Object booking(Req r) {
        if (card(r.userId(), r.get("cardNo")) == null) {
            throw new Fail("请选择已绑定的银行卡");
        }
        return book(r);
    }

    /** Keeps the card of the request among the user's cards, unless it is there already. */
    static Object saveCard(Req r, Object answer) {
        if (card(r.userId(), r.get("cardNo")) == null) {
            JsonObject card = new JsonObject();
            card.addProperty("id", nextId("cards"));
            card.addProperty("userid", r.userId());
            for (String[] f : new String[][] {{"bankname", "bankname"}, {"banknumber", "cardNo"}, {"name", "cardHolderName"},
                    {"idCard", "cardHolderId"}, {"mobile", "phoneNo"}}) {
                card.addProperty(f[0], r.get(f[1]));
            }
            List<JsonObject> banks = banks(b -> b.get("bankname").getAsString().equals(r.get("bankname")));
            card.addProperty("icon", banks.isEmpty() ? "" : banks.get(0).get("icon").getAsString());
            card.addProperty("remark", "");
            card.addProperty("createtime", Store.now());
            store().list("cards").add(card);
        }
        return answer;
    }

    /**
     * A purchase paid through 99bill: recorded paid ("1") when 99bill pays, which also keeps the
     * card and takes the portions from the project; else recorded failed ("2") and refused.
     */
    static Object buyingBillPay(Req r) {
        JsonObject order = billOrder(r);
        JsonObject project = project(r, 2, "该项目当前不可投资");
        int fraction = portions(r, project);
        boolean paid = store().billPays;
        JsonObject purchase = portionsRow("purchases", r, project, fraction);
        purchase.add("orderNo", order.get("externalRefNumber"));
        purchase.addProperty("takeuptime", Store.now());
        purchase.addProperty("status", paid ? "1" : "2");
        // the portions of a project are numbered in the order they are paid: "first" or "first-last"
        int first = store().find("purchases", p -> p.get("projectid").equals(project.get("id")) && paid(p))
                .stream().mapToInt(p -> p.get("portion").getAsInt()).sum() + 1;
        purchase.addProperty("ranking", !paid ? "" : fraction == 1 ? "" + first : first + "-" + (first + fraction - 1));
        purchase.addProperty("errorReason", paid ? "" : "快钱未确认扣款");
        store().list("purchases").add(purchase);
        if (!paid) {
            throw new Fail("支付未完成：快钱未确认扣款");
        }
        project.addProperty("total", project.get("total").getAsInt() - fraction);
        double all = project.get("amount").getAsDouble() / project.get("portion").getAsDouble();
        project.addProperty("qprogress", "" + Math.round((all - project.get("total").getAsInt()) * 100 / all));
        return saveCard(r, purchase);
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
        // an expired session is told in the data (expireSession 1), which is then a guest's
        boolean expired = r.userId() != 0 && !String.valueOf(r.get("session")).equals(store().sessions.get(r.userId()));
        p.addProperty("expireSession", expired ? 1 : 0);
        long user = expired ? 0 : r.userId();
        boolean booked = !store().find("bookings", b -> b.get("userid").getAsLong() == user
                && b.get("projectid").getAsInt() == id).isEmpty();
        boolean paid = !store().find("purchases", b -> b.get("userid").getAsLong() == user
                && paid(b)).isEmpty();
        p.addProperty("appio", store().find("bookings", b -> b.get("projectid").getAsInt() == id).size());
        p.addProperty("appointmentStatus", booked ? 1 : 0);
        if (booked && p.get("status").getAsInt() == 1) {
            p.addProperty("whether", 1);
        }
        p.addProperty("isnewbuyer", viptag(p) == 2 ? 1 : 0);
        p.addProperty("isNewUser", paid ? 0 : 1);
        return pages(p);
    }

    /** A project with its pages' addresses made absolute. */
    static JsonObject pages(JsonObject p) {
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
                && paid(b))) {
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

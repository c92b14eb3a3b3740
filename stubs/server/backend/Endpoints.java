/*
 * Stand-in for the backend's endpoints: each path of the app's api.ApiUrls and util.ApiClient
 * that the backend stand-in (BackendServer) serves, computed from the request and the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
        map.put("user/typeCode", Endpoints::typeCode);
        map.put("user/verTypeCode", r -> code(r, r.get("verificationCode")));
        map.put("user/regUser", Endpoints::regUser);
        map.put("user/repass", Endpoints::repass);
        map.put("user/myTarget", Endpoints::myTarget);
        map.put("user/regWxWeb", Endpoints::regWxWeb);
        map.put("user/bindWxWeb", Endpoints::bindWxWeb);
        map.put("sns/oauth2/access_token", Endpoints::wxAccessToken);
        map.put("sns/userinfo", Endpoints::wxUserInfo);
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

    /** "Sends" an SMS code for the mobile and purpose (type 1 register, 2 reset password). */
    static Object typeCode(Req r) {
        String mobile = r.get("mobile");
        if ((store().user(mobile) != null) != "2".equals(r.get("type"))) {
            throw new Fail(store().user(mobile) != null ? "该手机号已注册" : "该手机号未注册");
        }
        String code = store().sendCode(mobile + "#" + r.get("type"));
        System.out.println("SMS " + mobile + " type " + r.get("type") + ": " + code);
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
        store().find("purchases", p -> p.get("userid").getAsLong() == r.userId()
                && "1".equals(p.get("status").getAsString())).stream()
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
        String profile = WXAPIFactory.codes.get(r.get("code"));
        if (profile == null) {
            return wxError(40029, "invalid code");
        }
        JsonObject wx = JsonParser.parseString(profile).getAsJsonObject();
        JsonObject token = new JsonObject();
        token.addProperty("access_token", r.get("code"));
        token.addProperty("expires_in", 7200);
        token.add("openid", wx.get("openid"));
        token.add("unionid", wx.get("unionid"));
        token.addProperty("scope", "snsapi_userinfo");
        return token;
    }

    static Object wxUserInfo(Req r) {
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
}

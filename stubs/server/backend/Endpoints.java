/*
 * Stand-in for the backend's endpoints: each path of the app's api.ApiUrls and util.ApiClient
 * that the backend stand-in (BackendServer) serves, computed from the request and the Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
        map.put("project/mybanklist", r -> rows(Store.page(store().find("cards",
                c -> c.get("userid").getAsLong() == r.userId()), r.getInt("page", 1), r.getInt("pagesize", 10))));
        map.put("project/projectList", r -> projectPage(r, p -> viptag(p) == 0));
        map.put("project/newPersonProjectList", r -> projectPage(r, p -> viptag(p) == 2));
        map.put("project/vipList", r -> rows(projects(p -> viptag(p) == 1)));
        map.put("project/secProject", Endpoints::secProject);
        map.put("advert/advertList", Endpoints::advertList);
        map.put("app/checkVersion", Endpoints::checkVersion);
        map.put("project/userInvestStatus", Endpoints::userInvestStatus);
        map.put("project/getMyAppioProjectOne", Endpoints::myAppioProjectOne);
        map.put("wallet/getBankList", r -> rows(banks(b -> true)));
        map.put("bill/getBillBankData", Endpoints::billBankData);
        map.put("bill/getBookingCode", Endpoints::billCode);
        map.put("bill/getBillDynCode", r -> { project(r, 2, "该项目当前不可投资"); return billCode(r); });
        map.put("bill/booking", Endpoints::booking);
        map.put("bill/bookingBillPay", r -> { billOrder(r); return saveCard(r, book(r)); });
        map.put("bill/buyingBillPay", Endpoints::buyingBillPay);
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

    /** The name of a recommender, who must be a user with a paid purchase. */
    static Object userInvestStatus(Req r) {
        JsonObject user = store().user(r.get("recommendMobile"));
        if (user == null || store().find("purchases", p -> p.get("userid").equals(user.get("id"))
                && p.get("status").getAsString().equals("1")).isEmpty()) {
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
        List<JsonObject> rows = store().find("bookings", b -> b.get("userid").getAsLong() == r.userId()
                && b.get("projectid").getAsInt() == r.getInt("projectId", 0));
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
        return order;
    }

    /** The order of an earlier code request, used up once its token, card and SMS code match. */
    static JsonObject billOrder(Req r) {
        List<JsonObject> orders = store().find("billOrders", o -> o.get("userid").getAsLong() == r.userId()
                && o.get("externalRefNumber").getAsString().equals(r.get("orderNo"))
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

    /** A booking of a project in booking (one per user and project), on the card of the request. */
    static JsonObject book(Req r) {
        JsonObject project = project(r, 1, "该项目当前不可预约");
        int fraction = portions(r, project);
        if (!store().find("bookings", b -> b.get("userid").getAsLong() == r.userId()
                && b.get("projectid").equals(project.get("id"))).isEmpty()) {
            throw new Fail("您已经预约过该项目");
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("id", nextId("bookings"));
        booking.addProperty("number", "YY" + System.currentTimeMillis());
        booking.addProperty("userid", r.userId());
        booking.add("projectid", project.get("id"));
        booking.addProperty("portion", fraction);
        booking.addProperty("amount", fraction * project.get("portion").getAsDouble());
        booking.addProperty("banknumber", r.get("cardNo"));
        booking.addProperty("bankname", r.get("bankname"));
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
     * card and takes the portions from the project; else recorded unpaid ("0") and refused.
     */
    static Object buyingBillPay(Req r) {
        JsonObject order = billOrder(r);
        JsonObject project = project(r, 2, "该项目当前不可投资");
        int fraction = portions(r, project);
        boolean paid = store().billPays;
        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", nextId("purchases"));
        purchase.add("orderNo", order.get("externalRefNumber"));
        purchase.addProperty("userid", r.userId());
        purchase.add("projectid", project.get("id"));
        purchase.addProperty("portion", fraction);
        purchase.addProperty("amount", fraction * project.get("portion").getAsDouble());
        purchase.addProperty("banknumber", r.get("cardNo"));
        purchase.addProperty("bankname", r.get("bankname"));
        purchase.addProperty("takeuptime", Store.now());
        purchase.addProperty("status", paid ? "1" : "0");
        purchase.addProperty("ranking", store().find("purchases", p -> p.get("projectid").equals(project.get("id"))
                && p.get("status").getAsString().equals("1")).size() + 1);
        purchase.addProperty("errorReason", paid ? "" : "快钱未确认扣款");
        store().list("purchases").add(purchase);
        if (!paid) {
            throw new Fail("支付未完成：快钱未确认扣款");
        }
        project.addProperty("total", project.get("total").getAsInt() - fraction);
        return saveCard(r, purchase);
    }
}

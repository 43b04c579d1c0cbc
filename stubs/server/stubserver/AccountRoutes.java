// Stand-in for the app's backend server: sign-in, profiles and their edits, phone codes, base data, ads, start-up report,
// user news.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountRoutes {

    static void add(final StubServer s) {
        s.route("login", c -> {
            JSONObject u = s.find("users", "account", c.p.optString("account"));
            if (u == null || !u.optString("password").equals(c.p.optString("password"))) {
                throw new StubServer.Failure(1, "账号或密码错误");
            }
            JSONObject session = new JSONObject().put("uid", u.getLong("uid"))
                    .put("snid", UUID.randomUUID().toString()).put("actf", UUID.randomUUID().toString());
            s.table("sessions").put(session);
            return result(signIn(s, u, session));
        });
        s.route("refreshUserInfo", c -> result(signIn(s, c.user(), s.find("sessions", "snid", c.p.optString("snid")))));
        s.route("getUserProfile", c -> {
            JSONObject u = user(s, c.p.optLong("userId"));
            return result(new JSONObject().put("Profile", profile(u)).putOpt("machAuth", u.opt("machAuth")));
        });
        s.route("getUserInfo", c -> result(profile(user(s, c.p.optLong("userId")))));
        s.route("loadBaseData", c -> result(s.store.optJSONObject("baseData") != null ? s.store.optJSONObject("baseData") : new JSONObject()));
        s.route("getMarketAds", c -> im(new JSONArray(ads(s, c))));
        s.route("getMarketAd", c -> im(ads(s, c).isEmpty() ? new JSONObject() : ads(s, c).get(0)));
        s.route("saveAdShowLog", c -> result(s.put("adShowLogs", new JSONObject().put("adId", c.p.optString("adId"))
                .put("uid", c.uid).put("time", System.currentTimeMillis()))));
        s.route("reportStartup", c -> result(s.put("startupReports", new JSONObject().put("type", c.p.optInt("type"))
                .put("uid", c.uid).put("time", System.currentTimeMillis()))));
        s.route("getUserNews", c -> result(new JSONObject().put("UserNewsArray", c.page(s.select("userNews",
                n -> c.p.optString("personIUCode").isEmpty() || c.p.optString("personIUCode").equals(n.optString("personIUCode")))))));
        // the edited fields of the current user (membership and account stay as the server has them); back 0 = saved
        s.route("updateUserInfo", c -> {
            JSONObject u = c.user(), edited = c.p.optJSONObject("user");
            for (Iterator<String> i = edited == null ? null : edited.keys(); i != null && i.hasNext();) {
                String k = i.next();
                if (!k.equals("uid") && !k.equals("account") && !k.equals("password") && !k.startsWith("mem")) u.put(k, edited.get(k));
            }
            return result(profile(u).put("back", 0));
        });
        // the login account of the current user becomes "account"; another user's account is refused (1010002)
        s.route("changeAccount", c -> {
            JSONObject u = c.user();
            String account = c.p.optString("account");
            if (!s.select("users", x -> x.optLong("uid") != u.optLong("uid") && account.equals(x.optString("account"))).isEmpty()) {
                throw new StubServer.Failure(1010002, "该手机号已被其他账号绑定");
            }
            return result(new JSONObject().put("account", u.put("account", account).getString("account")));
        });
        // Phone codes answer Result.messageCode. Sending (type 2 a mobile number, 1 another number):
        // 2 sent, 1010001 bad number, 1010002 bound to another user, 1010004 already the account's.
        // Checking: 2 right, 1010003 wrong.
        s.route("sendMobileValidateCode", c -> {
            JSONObject u = c.user();
            String phone = c.p.optString("phone");
            int code = phone.isEmpty() || c.p.optInt("type") == 2 && !phone.matches("1\\d{10}") ? 1010001
                    : !s.select("users", x -> x.optLong("uid") != u.optLong("uid")
                            && (phone.equals(x.optString("account")) || phone.equals(x.optString("mobilePhone")))).isEmpty() ? 1010002
                    : phone.equals(u.optString("account")) ? 1010004 : 2;
            if (code == 2) s.put("validateCodes", new JSONObject().put("phone", phone).put("uid", u.optLong("uid"))
                    .put("type", c.p.optInt("type")).put("code", String.valueOf(100000 + new Random().nextInt(900000))));
            return result(new JSONObject().put("messageCode", code));
        });
        s.route("verifyMobileValidateCode", c -> {
            long uid = c.user().optLong("uid");
            return result(new JSONObject().put("messageCode", s.select("validateCodes", x -> x.optLong("uid") == uid
                    && x.optString("phone").equals(c.p.optString("phone")) && x.optString("code").equals(c.p.optString("code"))).isEmpty() ? 1010003 : 2));
        });
    }

    /** The ads of the requested slot for the requested industry (ads without iuCode are for all). */
    static List<JSONObject> ads(StubServer s, Call c) throws JSONException {
        return s.select("marketAds", ad -> ad.optInt("slot") == c.p.optInt("slot")
                && (ad.optString("iuCode").isEmpty() || ad.optString("iuCode").equals(c.p.optString("iuCode"))));
    }

    static JSONObject user(StubServer s, long uid) throws Exception {
        JSONObject u = s.find("users", "uid", uid);
        if (u == null) throw new StubServer.Failure(404, "用户不存在");
        return u;
    }

    /** A user's row without the password. */
    static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject p = new JSONObject(u.toString());
        p.remove("password");
        return p;
    }

    /** What the client parses into its current user: uid, session, user/userInfo and four arrays. */
    static JSONObject signIn(StubServer s, JSONObject u, JSONObject session) throws JSONException {
        long uid = u.getLong("uid");
        JSONObject p = profile(u);
        return new JSONObject().put("uid", uid).put("account", u.optString("account"))
                .put("snid", session.optString("snid")).put("actf", session.optString("actf"))
                .put("imPassword", ChatRoutes.imAccount(uid))
                .put("user", p).put("userInfo", p)
                .put("experience", p.optJSONArray("experience") != null ? p.optJSONArray("experience") : new JSONArray())
                .put("education", p.optJSONArray("education") != null ? p.optJSONArray("education") : new JSONArray())
                .put("productList", new JSONArray(s.select("products", r -> r.optLong("uid") == uid)))
                .put("purchaseList", new JSONArray(s.select("purchases", r -> r.optLong("uid") == uid)));
    }
}

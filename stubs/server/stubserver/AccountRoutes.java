// Stand-in for the app's backend server: sign-in, profiles, base data, ads, start-up report, user news.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import java.util.List;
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
                .put("user", p).put("userInfo", p)
                .put("experience", p.optJSONArray("experience") != null ? p.optJSONArray("experience") : new JSONArray())
                .put("education", p.optJSONArray("education") != null ? p.optJSONArray("education") : new JSONArray())
                .put("productList", new JSONArray(s.select("products", r -> r.optLong("uid") == uid)))
                .put("purchaseList", new JSONArray(s.select("purchases", r -> r.optLong("uid") == uid)));
    }
}

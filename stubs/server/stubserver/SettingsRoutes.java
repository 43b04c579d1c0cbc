// Stand-in for the app's backend server: settings, feedback, update check, profile saving, login
// password, VIP prices, orders and the payment notice that records a membership.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsRoutes {

    static final long DAY = 24L * 3600 * 1000;

    static void add(final StubServer s) {
        s.route("sendFeedback", c -> {
            if (c.p.optString("content").trim().isEmpty()) throw new StubServer.Failure(1, "反馈内容不能为空");
            return result(s.put("feedbacks", new JSONObject().put("uid", c.user().getLong("uid"))
                    .put("content", c.p.optString("content")).put("time", System.currentTimeMillis())));
        });
        // store "appVersion": {latestVersion, updateDetail, downloadUrl}; the details only when newer than the caller's
        s.route("checkUpdate", c -> {
            JSONObject v = s.store.optJSONObject("appVersion");
            if (v == null) return result(new JSONObject());
            boolean newer = v.optDouble("latestVersion", 0) > c.p.optDouble("version", 0);
            return result(newer ? new JSONObject(v.toString()) : new JSONObject().put("latestVersion", v.optString("latestVersion")));
        });
        s.route("checkPaySettings", c -> {
            JSONObject w = s.find("wallets", "uid", c.user().getLong("uid"));
            return im(new JSONObject().put("hasPassword", w != null && !w.optString("payPassword").isEmpty()));
        });
        // the edited fields of the current user (membership and account stay as the server has them); back 0 = saved
        s.route("updateUserInfo", c -> {
            JSONObject u = c.user(), edited = c.p.optJSONObject("user");
            for (Iterator<String> i = edited == null ? null : edited.keys(); i != null && i.hasNext();) {
                String k = i.next();
                if (!k.equals("uid") && !k.equals("account") && !k.equals("password") && !k.startsWith("mem")) u.put(k, edited.get(k));
            }
            return result(AccountRoutes.profile(u).put("back", 0));
        });
        s.route("changePassword", c -> {
            JSONObject u = c.user();
            if (!u.optString("password").equals(c.p.optString("oldPassword"))) throw new StubServer.Failure(1, "原密码错误");
            u.put("password", c.p.optString("newPassword"));
            return result(new JSONObject().put("back", 0));
        });
        // store "vipPrices": [{month, price, discount, hot, desc}], "vipServiceDesc": [text]
        s.route("getVipPrices", c -> {
            JSONObject prices = new JSONObject();
            for (JSONObject p : s.select("vipPrices", null)) prices.put(String.valueOf(p.optInt("month")), p);
            return result(new JSONObject().put("deadLinePrice", prices).put("serviceDesc", s.table("vipServiceDesc")));
        });
        // an unpaid order; Alipay gets its order text, WeChat its pay parameters (Base64)
        s.route("createVipOrder", c -> {
            JSONObject price = s.find("vipPrices", "month", c.p.optInt("month"));
            if (price == null) throw new StubServer.Failure(1, "没有该会员套餐");
            JSONObject o = s.put("vipOrders", new JSONObject().put("uid", c.user().getLong("uid")).put("month", price.optInt("month"))
                    .put("payWay", c.p.optInt("payWay")).put("price", price.optDouble("price")).put("paid", false));
            String order;
            if (c.p.optInt("payWay") == 1) {
                JSONObject pay = new JSONObject().put("appid", "wx-stand-in").put("partnerid", "1").put("prepayid", "vip" + o.get("id"))
                        .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("appkey", "").put("sign", Integer.toHexString(o.toString().hashCode()));
                order = new JSONObject().put("retcode", 0).put("retmsg", base64(pay.toString())).toString();
            } else {
                order = base64("out_trade_no=\"vip" + o.get("id") + "\"&subject=\"" + price.optString("desc") + "\"&total_fee=\""
                        + price.optDouble("price") + "\"");
            }
            return result(new JSONObject().put("order", order));
        });
    }

    /** The payment provider's notice that VIP order orderId is paid: the buyer's membership is extended by its months. */
    public static void notifyVipPaid(StubServer s, long orderId) throws Exception {
        synchronized (s) {
            JSONObject o = s.find("vipOrders", "id", orderId), u = s.find("users", "uid", o.getLong("uid"));
            if (o.optBoolean("paid")) return;
            o.put("paid", true);
            long now = System.currentTimeMillis(), expiry = Math.max(now, u.optLong("memberExpipyTime")) + o.optInt("month") * 30 * DAY;
            u.put("member", Math.max(1, u.optInt("member"))).put("memberExpipyTime", expiry).put("memRemainDay", (expiry - now) / DAY);
        }
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

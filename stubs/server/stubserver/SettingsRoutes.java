// Stand-in for the app's backend server: settings, feedback, update check, login password, VIP
// prices and orders, marketing services, product share data, WeChat and LinkedIn binding (with the
// WeChat and LinkedIn hosts' code exchange), the payment notice that records a paid order, and the
// web pages the app opens under the server's address.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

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
        s.route("createVipOrder", c -> {
            JSONObject price = s.find("vipPrices", "month", c.p.optInt("month"));
            if (price == null) throw new StubServer.Failure(1, "没有该会员套餐");
            JSONObject o = s.put("vipOrders", new JSONObject().put("uid", c.user().getLong("uid")).put("month", price.optInt("month"))
                    .put("payWay", c.p.optInt("payWay")).put("price", price.optDouble("price")).put("paid", false));
            return result(new JSONObject().put("order", order("vip" + o.get("id"), price.optString("desc"), o.getDouble("price"), o.getInt("payWay"))));
        });
        s.route("getGroupActivityMembers", c -> {
            JSONObject a = s.find("groupActivities", "id", c.p.optLong("activityId"));
            JSONArray uids = a == null ? null : a.optJSONArray("applyUids"), members = new JSONArray();
            for (int i = 0; uids != null && i < uids.length(); i++) {
                JSONObject u = s.find("users", "uid", uids.getLong(i));
                if (u != null) members.put(AccountRoutes.profile(u));
            }
            return result(new JSONObject().put("members", members));
        });
        // store "marketingServices": [{id, name, versions: "a,b", fees: [per index]}]; an application waits for its fee
        s.route("applyMarketingService", c -> {
            JSONObject ms = s.find("marketingServices", "id", c.p.optInt("msId"));
            if (ms == null) throw new StubServer.Failure(1, "该服务不存在");
            if (c.p.optString("contactName").isEmpty() || c.p.optString("contactPhone").isEmpty()) {
                throw new StubServer.Failure(1, "请填写联系人和联系电话");
            }
            JSONArray fees = ms.optJSONArray("fees");
            int version = Math.max(0, Arrays.asList(ms.optString("versions").split(",")).indexOf(c.p.optString("version")));
            double fee = fees == null ? 0 : fees.optDouble(Math.min(version, fees.length() - 1), 0);
            JSONObject a = s.put("marketingApplications", new JSONObject().put("uid", c.user().getLong("uid")).put("msId", ms.getInt("id"))
                    .put("version", c.p.optString("version")).put("contactName", c.p.optString("contactName"))
                    .put("contactPhone", c.p.optString("contactPhone")).put("totalFee", fee).put("paid", false));
            return im(new JSONObject().put("totalFee", fee).put("msID", ms.getInt("id")).put("id", a.getLong("id")));
        });
        s.route("payMarketingService", c -> {
            JSONObject a = s.find("marketingApplications", "id", c.p.optLong("id"));
            if (a == null || a.getLong("uid") != c.user().getLong("uid")) throw new StubServer.Failure(404, "申请不存在");
            if (c.p.optInt("payType") > 1) throw new StubServer.Failure(1, "不支持该支付方式");
            return result(new JSONObject().put("order", order("ms" + a.get("id"), "营销服务", a.getDouble("totalFee"), c.p.optInt("payType"))));
        });
        s.route("getProductShareInfo", c -> {
            JSONObject p = s.find("products", "id", c.p.optInt("productId"));
            if (p == null) throw new StubServer.Failure(404, "商品不存在");
            JSONObject b = new JSONObject().put("id", p.getInt("id")).put("uid", p.optLong("uid")).put("name", p.optString("name"))
                    .put("description", p.optString("description")).put("salesArea", p.optString("productArea"))
                    .put("price", p.optDouble("price", 0)).put("isDelete", p.optInt("isDelete")).put("pic", p.optString("pic"));
            return result(new JSONObject().put("basicInfo", b).put("picList", p.optJSONArray("picList") != null ? p.get("picList") : new JSONArray()));
        });
        // WeChat host: store "wechatCodes": [{code, openid}] (codes WeChat handed out at sign-in)
        s.route("weixinAccessToken", c -> {
            JSONObject code = s.find("wechatCodes", "code", c.p.optString("code"));
            if (code == null) throw new StubServer.Failure(40029, "invalid code");
            // WeChat's code exchange also returns expires_in, refresh_token and scope next to
            // openid and access_token; this stub replies with openid and a random access_token
            // only.
            return new JSONObject().put("openid", code.getString("openid")).put("access_token", UUID.randomUUID().toString());
        });
        s.route("bindWeChatOpenId", c -> {
            JSONObject u = c.user(), other = s.find("users", "weChatOpenId", c.p.optString("openId"));
            boolean ok = !c.p.optString("openId").isEmpty() && (other == null || other == u);
            if (ok) u.put("weChatOpenId", c.p.optString("openId"));
            return result(new JSONObject().put("back", ok ? 1 : 0));
        });
        // LinkedIn host: store "linkedInCodes": [{code, linkedInId}]; a code gives a token, a token the member's id
        s.route("linkedInToken", c -> {
            JSONObject code = s.find("linkedInCodes", "code", c.p.optString("code"));
            if (code == null) throw new StubServer.Failure(400, "invalid authorization code");
            JSONObject t = s.put("linkedInTokens", new JSONObject().put("token", UUID.randomUUID().toString()).put("linkedInId", code.get("linkedInId")));
            return new JSONObject().put("access_token", t.getString("token")).put("expires_in", 5184000);
        });
        s.route("linkedInProfile", c -> {
            JSONObject t = s.find("linkedInTokens", "token", c.p.optString("accessToken"));
            if (t == null) throw new StubServer.Failure(401, "invalid access token");
            return new JSONObject().put("id", t.getString("linkedInId"));
        });
    }

    /** Alipay: Base64 order text; WeChat: {retcode, retmsg: Base64 pay parameters}. tradeNo is what the paid notice names. */
    static String order(String tradeNo, String subject, double fee, int payWay) throws Exception {
        if (payWay == 1) {
            // The sign is only the hex hash code of tradeNo joined with the fee, and appkey is
            // empty, whereas WeChat Pay signs the payment parameters with the merchant's key.
            JSONObject pay = new JSONObject().put("appid", "wx-stand-in").put("partnerid", "1").put("prepayid", tradeNo)
                    .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("appkey", "").put("sign", Integer.toHexString((tradeNo + fee).hashCode()));
            return new JSONObject().put("retcode", 0).put("retmsg", base64(pay.toString())).toString();
        }
        // The order string the Alipay SDK takes also carries partner, seller and sign fields; this
        // one holds only out_trade_no, subject and total_fee.
        return base64("out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&total_fee=\"" + fee + "\"");
    }

    /**
     * The payment provider's notice that order tradeNo ("vip<id>" or "ms<id>") is paid: a VIP order
     * extends its buyer's membership by its months, a marketing application becomes paid.
     */
    public static void notifyPaid(StubServer s, String tradeNo) throws Exception {
        synchronized (s) {
            boolean vip = tradeNo.startsWith("vip");
            JSONObject o = s.find(vip ? "vipOrders" : "marketingApplications", "id", tradeNo.substring(vip ? 3 : 2));
            if (o.optBoolean("paid")) return;
            o.put("paid", true);
            if (vip) {
                JSONObject u = s.find("users", "uid", o.getLong("uid"));
                long now = System.currentTimeMillis(), expiry = Math.max(now, u.optLong("memberExpipyTime")) + o.optInt("month") * 30 * DAY;
                u.put("member", Math.max(1, u.optInt("member"))).put("memberExpipyTime", expiry).put("memRemainDay", (expiry - now) / DAY);
            }
        }
    }

    /** GET of a web page the app opens under the server's address (the site's pages and the LinkedIn sign-in page). */
    static void page(StubServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery(), html;
        try {
            synchronized (s) {
                html = page(s, path, query == null ? "" : query);
            }
        } catch (Exception e) {
            html = null;
        }
        byte[] out = (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(html == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String page(StubServer s, String path, String query) throws Exception {
        String title, body = "";
        if (path.equals("/h5/service/terms.jsp") || path.equals("/h5/service/aftersale.jsp") || path.equals("/h5/service/s4.jsp")) {
            title = path.contains("terms") ? "服务条款" : path.contains("aftersale") ? "售后服务" : "交易保障";
            body = "<p>" + title + "：使用本平台交易即表示您同意平台的规则；签收后7天内可申请退款。</p>";
        } else if (path.equals("/h5/share.jsp") || path.equals("/h5/redpacket.jsp")) {
            title = path.contains("share") ? "分享" : "红包商品";
            for (String id : (path.contains("share") ? param(query, "id") : param(query, "ids")).split(",")) {
                JSONObject p = s.find("products", "id", id);
                if (p != null) body += "<p>" + p.optString("name") + " ￥" + p.optDouble("price", 0) + "</p>";
            }
        } else if (path.equals("/h5/group/activities.jsp")) {
            title = "群活动";
            String groupId = param(query, "groupId");
            for (JSONObject a : s.select("groupActivities", a -> String.valueOf(a.optLong("groupId")).equals(groupId))) {
                body += "<p><a href=\"activity.jsp?id=" + a.get("id") + "\">" + a.optString("title") + "</a></p>";
            }
        } else if (path.equals("/h5/group/activity.jsp")) {
            JSONObject a = s.find("groupActivities", "id", param(query, "id"));
            if (a == null) return null;
            title = a.optString("title");
            int n = a.optJSONArray("applyUids") == null ? 0 : a.getJSONArray("applyUids").length();
            body = "<p>" + a.optString("content") + "</p><button onclick=\"rmt.openImGroupActivityMembers(" + a.get("id") + ")\">"
                    + n + "人已报名</button>";
        } else if (path.equals("/h5/marketing.jsp")) {
            title = "营销服务";
            for (JSONObject ms : s.select("marketingServices", null)) {
                String[] versions = ms.optString("versions").split(",");
                body += "<p>" + ms.optString("name");
                for (int i = 0; i < versions.length; i++) {
                    body += " <button onclick=\"rmt.marketingServices(" + ms.getInt("id") + "," + i + ",'" + ms.optString("versions")
                            + "')\">申请" + versions[i] + "</button>";
                }
                body += (paid(s, ms.getInt("id"), param(query, "clickUid")) ? " 已开通" : "") + "</p>";
            }
        } else if (path.equals("/linkedin/authorize")) {
            JSONObject code = s.put("linkedInCodes", new JSONObject().put("code", UUID.randomUUID().toString())
                    .put("linkedInId", s.store.optString("linkedInMemberId", "linkedin-member")));
            title = "LinkedIn";
            // The redirect link carries only the code, whereas LinkedIn's authorization page also
            // sends back the request's state and checks client_id and response_type, which this
            // page ignores.
            body = "<a href=\"" + param(query, "redirect_uri") + "?code=" + code.getString("code") + "\">允许访问</a>";
        } else {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static String param(String query, String name) throws Exception {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
        }
        return "";
    }

    /** Whether user uid has paid for marketing service msId. */
    static boolean paid(StubServer s, int msId, String uid) throws Exception {
        return !s.select("marketingApplications", a -> a.optInt("msId") == msId && a.optBoolean("paid")
                && String.valueOf(a.optLong("uid")).equals(uid)).isEmpty();
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

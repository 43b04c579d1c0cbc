// Stand-in for the app's backend server: products (detail, save, images, delete, proxy), potential
// buyers, product spreading and the spreaders' earnings ranking.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductRoutes {

    /** Keys of a product row that the detail reply carries outside basicInfo. */
    static final String[] PARTS = {"picList", "params", "customAttr", "specs"};

    static void add(final StubServer s) {
        s.route("getProductDetail", c -> {
            JSONObject p = s.find("products", "id", c.p.optInt("productId"));
            if (p == null) return result(new JSONObject());
            JSONObject b = new JSONObject(p.toString()), r = new JSONObject();
            for (String k : PARTS) r.put(k, b.remove(k) != null ? p.get(k) : k.equals("params") ? new JSONObject() : new JSONArray());
            JSONObject owner = s.find("users", "uid", p.optLong("uid"));
            b.put("isCompanyAuth", owner != null && owner.optJSONObject("machAuth") != null);
            b.put("proxyStatus", s.select("proxies", x -> x.optLong("uid") == c.uid && x.optInt("productId") == p.optInt("id")).size());
            return result(r.put("basicInfo", b));
        });
        s.route("getUserProducts", c -> result(new JSONObject().put("productList",
                new JSONArray(s.select("products", p -> p.optLong("uid") == c.p.optLong("userId"))))));
        s.route("saveProduct", c -> {
            JSONObject u = c.user(), in = c.p.getJSONObject("product");
            JSONObject p = in.has("id") ? s.find("products", "id", in.optInt("id")) : null;
            if (in.has("id") && (p == null || p.optLong("uid") != u.optLong("uid"))) {
                return result(new JSONObject().put("messageCode", 0).put("message", "无权修改该商品"));
            }
            if (p == null) p = new JSONObject().put("uid", u.optLong("uid")).put("isDelete", 0).put("picList", new JSONArray());
            for (String k : new String[] {"productIUCode", "gongyiAry", "chengfenAry", "tag", "productBrand", "productArea",
                    "postArea", "pack", "description", "supportUnit", "productStore", "postage", "expiryTime", "mobile"}) {
                p.put(k, in.opt(k));
            }
            p.put("name", in.optString("productName"));
            JSONObject params = in.optJSONObject("dynamicAttr") != null ? in.getJSONObject("dynamicAttr") : new JSONObject();
            if (params.opt("carModelCode") instanceof String) {
                String cars = params.getString("carModelCode");
                params.put("carModelCode", cars.isEmpty() ? new JSONArray() : new JSONArray(cars));
            }
            p.put("params", params);
            String custom = c.p.optString("customAttr"), spec = c.p.optString("spec");
            p.put("customAttr", custom.isEmpty() ? new JSONArray() : new JSONArray(custom));
            JSONArray specs = spec.isEmpty() ? new JSONArray() : new JSONArray(spec);
            double price = 0;
            for (int i = 0; i < specs.length(); i++) {
                for (int t = 1; t <= 3; t++) {
                    double v = specs.getJSONObject(i).optDouble("price" + t, 0);
                    if (v > 0 && (price == 0 || v < price)) price = v;
                }
            }
            p.put("specs", specs).put("price", price).put("modifyTime", System.currentTimeMillis());
            s.put("products", p);
            return result(new JSONObject().put("messageCode", 1).put("productId", p.getInt("id")));
        });
        s.route("saveProductImages", c -> {
            JSONObject p = own(s, c);
            JSONArray old = p.optJSONArray("picList") != null ? p.getJSONArray("picList") : new JSONArray(), pics = new JSONArray();
            String deleted = "," + String.valueOf(c.p.optJSONArray("deletedIds")).replaceAll("[\\[\\] ]", "") + ",";
            for (int i = 0; i < old.length(); i++) {
                if (!deleted.contains("," + old.getJSONObject(i).optInt("id") + ",")) pics.put(old.get(i));
            }
            JSONArray added = c.p.optJSONArray("newImages") != null ? c.p.getJSONArray("newImages") : new JSONArray();
            JSONObject front = null;
            for (int i = 0; i < added.length(); i++) {
                byte[] data = Base64.getMimeDecoder().decode(added.getJSONObject(i).getString("file"));
                JSONObject img = s.put("productImages", new JSONObject().put("productId", p.getInt("id")));
                img.put("url", s.putFile(data, added.getJSONObject(i).optString("format", "jpg")));
                pics.put(new JSONObject().put("id", img.getLong("id")).put("url", img.getString("url")));
                if (i == c.p.optInt("mainIndex")) front = pics.getJSONObject(pics.length() - 1);
            }
            String main = c.p.optString("mainImageUrl");
            for (int i = 0; i < pics.length(); i++) {
                if (!main.isEmpty() && main.equals(pics.getJSONObject(i).optString("url"))) front = pics.getJSONObject(i);
            }
            JSONArray ordered = new JSONArray();
            if (front != null) ordered.put(front);
            for (int i = 0; i < pics.length(); i++) if (pics.get(i) != front) ordered.put(pics.get(i));
            p.put("picList", ordered).put("pic", ordered.length() > 0 ? ordered.getJSONObject(0).getString("url") : "");
            return result(new JSONObject().put("messageCode", 1));
        });
        s.route("deleteProduct", c -> {
            JSONObject p = own(s, c);
            JSONArray t = s.table("products");
            for (int i = 0; i < t.length(); i++) if (t.get(i) == p) t.remove(i);
            return result(new JSONObject().put("messageCode", 1));
        });
        s.route("proxyProduct", c -> {
            JSONObject u = c.user();
            if (s.find("products", "id", c.p.optInt("productId")) == null) throw new StubServer.Failure(404, "商品不存在");
            if (s.select("proxies", x -> x.optLong("uid") == u.optLong("uid") && x.optInt("productId") == c.p.optInt("productId")).isEmpty()) {
                s.put("proxies", new JSONObject().put("uid", u.optLong("uid")).put("productId", c.p.optInt("productId")));
            }
            return im(new JSONObject());
        });
        // A user earns a product's bonus for every piece of it in a finished order (status 4) when he
        // spreads (proxies) that product; users with earnings, highest first.
        s.route("getTopEarningRank", c -> {
            Map<Long, Double> earned = new HashMap<Long, Double>();
            for (JSONObject x : s.select("proxies", null)) {
                JSONObject p = s.find("products", "id", x.optInt("productId"));
                for (JSONObject o : s.select("orders", o -> o.optInt("status") == 4)) {
                    JSONArray items = o.optJSONArray("items");
                    for (int i = 0; p != null && items != null && i < items.length(); i++) {
                        if (items.getJSONObject(i).optInt("productID") != p.optInt("id")) continue;
                        earned.merge(x.optLong("uid"), p.optDouble("bonus", 0) * items.getJSONObject(i).optInt("quantity"), Double::sum);
                    }
                }
            }
            List<Long> uids = new ArrayList<Long>(earned.keySet());
            uids.removeIf(u -> earned.get(u) <= 0);
            uids.sort((a, b) -> Double.compare(earned.get(b), earned.get(a)));
            JSONArray ranks = new JSONArray();
            for (long u : uids) ranks.put(AccountRoutes.profile(AccountRoutes.user(s, u)).put("bonus", earned.get(u)));
            return result(new JSONObject().put("ranks", ranks));
        });
        s.route("getPotentialUsers", c -> result(new JSONObject().put("result", buyers(s, c, ""))));
        s.route("searchPotentialUsers", c -> result(new JSONObject().put("result", buyers(s, c, c.p.isNull("keyword") ? "" : c.p.optString("keyword")))));
        s.route("spreadProduct", c -> {
            JSONObject u = c.user();
            JSONArray ids = new JSONArray(c.p.optString("uids", "[]"));
            int cost = ids.length() * 10 * (u.optInt("member") > 0 ? 8 : 10) / 10;
            int r = ids.length() == 0 ? -1 : cost > u.optInt("integral") ? -2 : 1;
            if (r == 1) {
                u.put("integral", u.optInt("integral") - cost);
                s.put("spreads", new JSONObject().put("uid", u.optLong("uid")).put("productId", c.p.optInt("productId"))
                        .put("uids", ids).put("cost", cost));
                for (int i = 0; i < ids.length(); i++) TimelineRoutes.cps(s, ids.getLong(i), "spread", u, "", 5, c.p.optInt("productId"));
            }
            return result(new JSONObject().put("result", r));
        });
    }

    /** The caller's product of the request. */
    static JSONObject own(StubServer s, Call c) throws Exception {
        JSONObject u = c.user(), p = s.find("products", "id", c.p.optInt("productId"));
        if (p == null || p.optLong("uid") != u.optLong("uid")) throw new StubServer.Failure(404, "商品不存在");
        return p;
    }

    /** Other users who want to buy something (a demand), matching the keyword when one is given. */
    static JSONArray buyers(StubServer s, Call c, String keyword) throws Exception {
        long uid = c.user().optLong("uid");
        JSONArray page = c.page(s.select("users", u -> u.optLong("uid") != uid && !u.optString("demandInfo").isEmpty()
                && (keyword.isEmpty() || (u.optString("chineseName") + u.optString("company") + u.optString("demandInfo")).contains(keyword))));
        for (int i = 0; i < page.length(); i++) page.put(i, AccountRoutes.profile(page.getJSONObject(i)));
        return page;
    }
}

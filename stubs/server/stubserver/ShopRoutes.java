// Stand-in for the app's backend server: product lists and search, industry counts, the product
// grid (with banner ads slot 20, inline ads slot 21, promoted products and specials), purchase
// requests with their pictures, and action records.
package stubserver;

import static stubserver.StubServer.im;
import static stubserver.StubServer.result;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class ShopRoutes {

    static void add(final StubServer s) {
        s.route("getGlobalProducts", c -> {
            long before = c.p.optLong("lastUpdateTime");
            List<JSONObject> rows = live(s, p -> before <= 0 || time(p) < before);
            return result(new JSONObject().put("productsArray", before > 0
                    ? StubServer.page(rows, 1, c.p.optInt("pageSize", 20)) : c.page(rows)));
        });
        s.route("getProductIndustryCount", c -> {
            JSONObject counts = new JSONObject();
            for (JSONObject p : live(s, null)) counts.put(p.optString("productIUCode"), counts.optInt(p.optString("productIUCode")) + 1);
            return result(new JSONObject().put("industryCountArray", counts));
        });
        s.route("getProductList", c -> {
            String city = c.p.optString("city"), code = c.p.optString("iuCode");
            boolean allCities = city.isEmpty() || city.startsWith("全部");
            long lastId = c.p.optLong("lastId");
            List<JSONObject> rows = live(s, p -> p.optString("productIUCode").startsWith(code)
                    && (allCities || city.equals(p.optString("city"))) && (lastId <= 0 || p.optLong("id") < lastId));
            JSONObject r = new JSONObject().put("productsArray", lastId > 0 ? StubServer.page(rows, 1, c.p.optInt("pageSize", 20)) : c.page(rows));
            if (c.p.optBoolean("withAds") && c.p.optInt("page", 1) == 1) {
                r.put("adBannerArray", ads(s, 20, code)).put("insertADArray", ads(s, 21, code))
                        .put("promoteArray", new JSONArray(live(s, p -> p.optBoolean("promote") && p.optString("productIUCode").startsWith(code))));
            }
            return result(r);
        });
        s.route("searchProducts", c -> {
            String keyword = c.p.optString("keyword"), code = c.p.optString("iuCode"), line = c.p.isNull("lineIUCode") ? "" : c.p.getString("lineIUCode");
            double min = c.p.optDouble("priceMin", 0), max = c.p.optDouble("priceMax", 0);
            List<JSONObject> found = live(s, p -> p.optString("name").contains(keyword) && p.optString("productIUCode").startsWith(line));
            JSONObject codeCounts = new JSONObject();
            for (JSONObject p : found) codeCounts.put(p.optString("productIUCode"), codeCounts.optInt(p.optString("productIUCode")) + 1);
            JSONArray productCount = new JSONArray();
            for (String k : codeCounts.keySet()) productCount.put(new JSONObject().put("codeVal", k).put("count", codeCounts.getInt(k)));
            found.removeIf(p -> !p.optString("productIUCode").startsWith(code) || min > 0 && p.optDouble("price") < min
                    || max > 0 && p.optDouble("price") > max);
            int sort = c.p.optInt("sortType");
            String key = sort == 1 ? "bonus" : sort == 2 ? "redPacket" : sort == 3 ? "price" : sort == 4 ? "viewCount" : "updateTime";
            Comparator<JSONObject> by = Comparator.comparingDouble(p -> key.equals("updateTime") ? time(p) : p.optDouble(key, 0));
            found.sort(sort == 3 && c.p.optInt("priceSortOrder") == 0 ? by : by.reversed());
            return result(new JSONObject().put("productsArray", c.page(found)).put("productCount", productCount));
        });
        s.route("getSpecialList", c -> im(new JSONArray(s.select("specials", x -> x.optInt("type") == c.p.optInt("type")
                && c.p.optString("iuCode").startsWith(x.optString("iuCode"))))));
        s.route("recordAction", c -> result(s.put("actions", new JSONObject().put("uid", c.uid).put("eventId", c.p.optString("eventId"))
                .put("label", c.p.optString("label")))));

        s.route("uploadPurchaseImage", c -> {
            c.user();
            byte[] data = Base64.getMimeDecoder().decode(c.p.getString("image"));
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hash.append(String.format("%02x", b));
            JSONObject img = s.find("purchaseImages", "hash", hash);
            if (img == null) img = s.put("purchaseImages", new JSONObject().put("hash", hash).put("url", s.putFile(data, "jpg")));
            return result(new JSONObject().put("id", img.getLong("id")).put("url", img.getString("url")));
        });
        s.route("publishPurchase", c -> {
            JSONObject u = c.user(), row = purchase(s, c, new JSONObject());
            if (row.optDouble("purchaseCount") <= 0) return result(new JSONObject().put("code", 2).put("message", "采购数量不正确"));
            row.put("uid", u.getLong("uid")).put("bidSum", 0).put("createTime", System.currentTimeMillis());
            return result(new JSONObject().put("code", 0).put("data", s.put("purchases", row).getLong("id")));
        });
        s.route("updatePurchase", c -> {
            JSONObject row = s.find("purchases", "id", c.p.optInt("purchaseId"));
            if (row == null || row.optLong("uid") != c.user().optLong("uid")) throw new StubServer.Failure(404, "采购不存在");
            purchase(s, c, row);
            return result(new JSONObject().put("code", row.optDouble("purchaseCount") > 0 ? 0 : 2));
        });
        s.route("getPurchaseDetail", c -> {
            JSONObject row = s.find("purchases", "id", c.p.optInt("purchaseId"));
            if (row == null) throw new StubServer.Failure(404, "采购不存在");
            return result(new JSONObject().put("data", new JSONObject(row.toString()).put("bidInfoList",
                    new JSONArray(s.select("bids", b -> b.optInt("purchaseId") == row.optInt("id"))))));
        });
    }

    /** Products not deleted that pass the filter (null = all), newest first. */
    static List<JSONObject> live(StubServer s, Predicate<JSONObject> where) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject p : s.select("products", p -> p.optInt("isDelete") == 0 && (where == null || where.test(p)))) {
            rows.add(new JSONObject(p.toString()).put("updateTime", time(p)));
        }
        rows.sort(Comparator.comparingLong(ShopRoutes::time).reversed());
        return rows;
    }

    /** A product's update time in seconds. */
    static long time(JSONObject p) {
        return p.has("updateTime") ? p.optLong("updateTime") : p.optLong("modifyTime") / 1000;
    }

    static JSONArray ads(StubServer s, int slot, String code) throws Exception {
        return new JSONArray(s.select("marketAds", a -> a.optInt("slot") == slot && (a.optString("iuCode").isEmpty()
                || code.startsWith(a.optString("iuCode")))));
    }

    /** Fills a purchase row from the request; its pictures come from the picture ids. */
    static JSONObject purchase(StubServer s, Call c, JSONObject row) throws Exception {
        JSONArray pics = new JSONArray(), ids = c.p.optJSONArray("picIds") != null ? c.p.getJSONArray("picIds") : new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject img = s.find("purchaseImages", "id", ids.get(i));
            if (img != null) pics.put(new JSONObject().put("id", img.getLong("id")).put("url", img.getString("url")));
        }
        return row.put("category", c.p.optString("codes")).put("productName", c.p.optString("name")).put("brand", c.p.optString("brand"))
                .put("purchaseCount", c.p.optDouble("count", 0)).put("unit", c.p.optString("unit")).put("description", c.p.optString("info"))
                .put("city", c.p.optString("city")).put("phone", c.p.optString("phone")).put("picList", pics)
                .put("craft", c.p.optJSONArray("craft") != null ? c.p.getJSONArray("craft") : new JSONArray())
                .put("ingredient", c.p.optJSONArray("ingredient") != null ? c.p.getJSONArray("ingredient") : new JSONArray());
    }
}

/*
 * Turns a product detail reply into one flat object, or builds a minimal product for the cart from
 * given values. The reply constructor reads "Result", then its basicInfo, picList, params,
 * customAttr and specs parts, each falling back to an empty value when absent. Many values are
 * copied into two fields at once. Craft and composition lists are flattened to text by join.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * A product as the detail reply carries it: {"Result": {"basicInfo": {...}, "picList": [{id, url}],
 * "params": {...}, "customAttr": [{attrTitle, attrValue}], "specs": [...]}}. Several values are
 * read under two names by the detail screen and the editor; both are filled.
 */
public class ProductInfoBean {

    public static class PriceTier {
        public double price;
        public long minQuantity;
    }

    public static class ProductAttribute {
        public String name, value;
    }

    /**
     * The fields are package-private and set only by the reply constructor; other code reads them
     * through the getters.
     */
    public static class GroupBuy {
        int soldCount;
        long endTime, serverTime;

        public int getSoldCount() {
            return soldCount;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getServerTime() {
            return serverTime;
        }
    }

    public int id, store, postage, proxyStatus;
    /** 0 on sale, 1 removed, -1 check failed, -2 under review. */
    public int status, state;
    public long ownerUid, modifyTime;
    public double price, redPacketAmount, bonusAmount, currentBonus, lastModifyBonus;
    public boolean isGroupBuy, isCompanyAuth;
    /**
     * Created with the object and never replaced here, so it is non-null even for cart products,
     * where its values stay 0.
     */
    public GroupBuy groupBuyInfo = new GroupBuy();
    public String name = "", productName = "", summary = "", description = "", imageUrl = "";
    public String unit = "", supportUnit = "", brand = "", origin = "", productArea = "";
    public String deliveryAddress = "", postArea = "", packing = "", pack = "";
    public String industryCode = "", process = "", craft = "", composition = "", ingredient = "", tags = "";
    /**
     * Defaults hold for the cart constructor, which sets none of these: no images ("[]") and no
     * params ("{}").
     */
    public String productJsonString = "", imagesJsonString = "[]", imagesJson = "[]", paramsJsonString = "{}";
    public String dynamicAttr = "{}", customAttr = "";
    public JSONArray specs;
    public List<PriceTier> priceTiers = new ArrayList<PriceTier>();
    public List<ProductAttribute> attributes = new ArrayList<ProductAttribute>();

    /** reply: the whole detail reply. */
    public ProductInfoBean(Context context, JSONObject reply) {
        JSONObject r = JSONUtils.getJSONObject(reply, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject b = JSONUtils.getJSONObject(r, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
        // An absent or empty basicInfo leaves productJsonString as "" rather than "{}".
        productJsonString = b.length() == 0 ? "" : b.toString();
        // picList and params are kept as JSON text; when absent they become "[]" and "{}".
        imagesJsonString = imagesJson = JSONUtils.getJSONArray(r, "picList", new JSONArray()).toString();
        paramsJsonString = dynamicAttr = JSONUtils.getJSONObject(r, "params", new JSONObject()).toString();
        // When "customAttr" is absent, customAttr stays "" and attributes stays empty.
        JSONArray custom = JSONUtils.getJSONArray(r, "customAttr", null);
        if (custom != null) {
            customAttr = custom.toString();
            for (int i = 0; i < custom.length(); i++) {
                ProductAttribute a = new ProductAttribute();
                a.name = custom.optJSONObject(i).optString("attrTitle");
                a.value = custom.optJSONObject(i).optString("attrValue");
                attributes.add(a);
            }
        }
        specs = JSONUtils.getJSONArray(r, "specs", null);
        // optJSONObject(0) returns null for an empty specs array, which ends the loop before any
        // tier is added.
        JSONObject first = specs == null ? null : specs.optJSONObject(0);
        for (int i = 1; first != null && i <= 3; i++) {
            // A tier needs both a positive price and a positive quantity, and only the first
            // spec's suffixes 1 to 3 are read. For example, price1 12.5 with saleVolume1 100 adds
            // a tier, while price2 9 with saleVolume2 0 is skipped.
            if (first.optDouble("price" + i, 0) > 0 && first.optLong("saleVolume" + i) > 0) {
                PriceTier t = new PriceTier();
                t.price = first.optDouble("price" + i);
                t.minQuantity = first.optLong("saleVolume" + i);
                priceTiers.add(t);
            }
        }
        id = b.optInt("id");
        ownerUid = b.optLong("uid");
        name = productName = b.optString("name");
        description = b.optString("description");
        // Without a "summary" key, the description is parsed as HTML and its trimmed text is used:
        // "<p>Fine wool</p>" gives "Fine wool".
        summary = b.has("summary") ? b.optString("summary") : Jsoup.parseBodyFragment(description).text().trim();
        imageUrl = b.optString("pic");
        price = b.optDouble("price", 0);
        // The single "isDelete" value feeds both status and state, using the codes listed on
        // status.
        status = state = b.optInt("isDelete");
        store = b.optInt("productStore");
        postage = b.optInt("postage");
        unit = supportUnit = b.optString("supportUnit");
        industryCode = b.optString("productIUCode");
        tags = b.optString("tag");
        brand = b.optString("productBrand");
        origin = productArea = b.optString("productArea");
        deliveryAddress = postArea = b.optString("postArea");
        packing = pack = b.optString("pack");
        process = craft = join(b.optJSONArray("gongyiAry"));
        composition = ingredient = join(b.optJSONArray("chengfenAry"));
        modifyTime = b.optLong("modifyTime");
        proxyStatus = b.optInt("proxyStatus");
        redPacketAmount = b.optDouble("promoteMoney", 0);
        bonusAmount = b.optDouble("sellMoneyDiscount", 0);
        currentBonus = b.optDouble("sellMoney", 0);
        lastModifyBonus = b.optDouble("sellMoneyLastModify", 0);
        // Only the value 1 counts as a group buy; 0, 2 or a missing key give false.
        isGroupBuy = b.optInt("isPinTuan") == 1;
        isCompanyAuth = b.optBoolean("isCompanyAuth");
        // A missing groupBuy object leaves all three counters at 0.
        JSONObject g = JSONUtils.getJSONObject(b, "groupBuy", JSONUtils.EMPTY_JSONOBJECT);
        groupBuyInfo.soldCount = g.optInt("soldCount");
        groupBuyInfo.endTime = g.optLong("endTime");
        groupBuyInfo.serverTime = g.optLong("serverTime");
    }

    /** A product to put in the cart that is not a detail reply (a quoted bid). */
    public ProductInfoBean(int status, int store, int id, String name, int postage, String imageUrl, String priceText,
            double price, String unit, long ownerUid) {
        // Fields not passed keep their declared defaults. priceText is accepted but not stored.
        this.status = this.state = status;
        this.store = store;
        this.id = id;
        this.name = this.productName = name;
        this.postage = postage;
        this.imageUrl = imageUrl;
        this.price = price;
        this.unit = this.supportUnit = unit;
        this.ownerUid = ownerUid;
    }

    /**
     * Joins the items with the ideographic comma "、", so ["a","b"] gives "a、b", and null gives "".
     * The separator depends on the text built so far, so leading empty items add nothing: ["",
     * "b"] gives "b".
     */
    static String join(JSONArray a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) {
            sb.append(sb.length() > 0 ? "、" : "").append(a.optString(i));
        }
        return sb.toString();
    }
}

package com.quadavik.app.product;

import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.Harness;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;

/** Shared by the product tests: signing in and seeding products into the stand-in server. */
public final class ProductTests {

    /** 10001 (张伟) signs in through the service. */
    public static void signIn() throws Exception {
        ServiceManager.getInstance().login("13800000000", "123456", null);
        Harness.waitFor(() -> ServiceManager.getInstance().getCurrentUser().isLogin());
    }

    /** A product of uid on sale: one spec with a single price tier (from 2 pieces), one picture. */
    public static JSONObject product(StubServer s, long uid, String name, double price, int store) throws Exception {
        return s.put("products", new JSONObject().put("uid", uid).put("name", name).put("price", price).put("productStore", store)
                .put("isDelete", 0).put("supportUnit", "件").put("productIUCode", "1201").put("postage", 0)
                .put("description", "<p>" + name + "的说明</p>").put("pic", s.url() + "/files/none.jpg")
                .put("picList", new JSONArray().put(new JSONObject().put("id", 1).put("url", s.url() + "/files/none.jpg")))
                .put("params", new JSONObject()).put("customAttr", new JSONArray()).put("specs", new JSONArray()
                        .put(new JSONObject().put("title", "标准").put("stock", store).put("price1", price).put("saleVolume1", 2))));
    }
}

package com.quadavik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.service.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared by the shopping tests: the stand-in server with the first seeded user signed in, products, row texts. */
public final class Shop {

    public static StubServer start() throws Exception {
        StubServer server = Harness.startServer();
        ServiceManager.getInstance(RuntimeEnvironment.getApplication()).login("13800000000", "123456", null);
        Harness.waitFor(() -> ServiceManager.getInstance().getCurrentUser().isLogin());
        return server;
    }

    /** Stores a live product of user uid in industry code, updated at time (s), in city. */
    public static JSONObject product(StubServer s, long uid, String name, double price, String code, long time, String city) throws Exception {
        return s.put("products", new JSONObject().put("uid", uid).put("name", name).put("price", price).put("productIUCode", code)
                .put("updateTime", time).put("city", city).put("isDelete", 0).put("pic", "").put("supportUnit", "件"));
    }

    /** The texts of each row of a list (its header and footer rows left out), joined per row. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(text(a.getView(i, null, list)));
        }
        return rows;
    }

    public static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t.length() > 0) sb.append(sb.length() > 0 ? " " : "").append(t);
        }
        return sb.toString();
    }
}

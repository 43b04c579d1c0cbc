package com.quadavik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.quadavik.app.mywantbuy.IndustryChooseActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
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

    /** Opens the type-2 industry picker of choose, taps top and then name in the three-level chooser it hands on to, and hands that result back. */
    public static BusinessChooseActivity chooseIndustry(Intent choose, String top, String name) throws Exception {
        BusinessChooseActivity chooser = Robolectric.buildActivity(BusinessChooseActivity.class, choose).setup().get();
        Intent levels = shadowOf(chooser).getNextStartedActivity();
        IndustryChooseActivity a = Robolectric.buildActivity(IndustryChooseActivity.class, levels).setup().get();
        Harness.waitFor(() -> a.findViewById(R.id.list1) != null);
        tapRow((ListView) a.findViewById(R.id.list1), top);
        Harness.waitFor(() -> a.findViewById(R.id.list2) != null);
        tapRow((ListView) a.findViewById(R.id.list2), name);
        shadowOf(chooser).receiveResult(levels, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return chooser;
    }

    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(IndustryChooseActivityTest.name(list, i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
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

/*
 * Adds rows through SettingsTestCase's seed hook: a supply key on the first user, one purchase of
 * user 10001, and a group activity with applicant 10002. The tests then open screens by Intent and
 * compare their list contents. rows() joins each adapter item's string form with a trailing "|",
 * so an empty list gives "".
 */
package com.quadavik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quadavik.app.msg.ImGroupActivityUserMemberListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The screens TabView4Activity and the web pages open: my supply/demand and purchases (my products: MyStoreProductAdapterTest); IM-group activity members. */
public class TabChildrenTest extends SettingsTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        store.getJSONArray("users").getJSONObject(0).put("supplyKey", "棉布 麻布");
        store.put("purchases", new JSONArray().put(new JSONObject().put("id", 1).put("uid", 10001).put("productName", "棉纱")
                .put("purchaseCount", 5).put("unit", "吨")));
        store.put("groupActivities", new JSONArray().put(new JSONObject().put("id", 7).put("groupId", 1).put("title", "面料展")
                .put("applyUids", new JSONArray().put(10002))));
    }

    /**
     * Returns "" when the list has no adapter or the adapter is empty.
     */
    private static String rows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) sb.append(list.getAdapter().getItem(i)).append('|');
        return sb.toString();
    }

    @Test
    public void myListsComeFromTheServer() throws Exception {
        // The purchase row combines product name, count and unit, e.g. 棉纱 with 5 and 吨 gives "棉纱
        // 5吨".
        assertEquals("供应：各类面料|供应关键词：棉布 麻布|需求：棉纱|需求关键词：|", rows(open(MySupplyDemandActivity.class, new Intent())));
        assertEquals("棉纱  5吨|", rows(open(MyPurchaseListActivity.class, new Intent())));
    }

    @Test
    public void activityMembers() throws Exception {
        ImGroupActivityUserMemberListActivity a = open(ImGroupActivityUserMemberListActivity.class,
                new Intent().putExtra("extra_longActivityId", 7L));
        assertEquals("李娜  示例服装厂|", rows(a));
        // No group activity with id 8 exists, so the member list is empty.
        assertEquals("", rows(open(ImGroupActivityUserMemberListActivity.class, new Intent().putExtra("extra_longActivityId", 8L))));
    }
}

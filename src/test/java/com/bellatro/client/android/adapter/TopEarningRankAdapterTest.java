package com.bellatro.client.android.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.quadavik.TimelineTestCase;
import com.quadavik.R;
import com.quadavik.app.me.TopEarningRankListActivity;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The top-earnings ranking (Me → 收益排行): spreaders ranked by their products' bonuses in finished orders; medals for
 * the first three, numbers after; the avatar opens the user.
 */
public class TopEarningRankAdapterTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        for (int i = 1; i <= 5; i++) {
            store.getJSONArray("users").put(o("uid", 20000 + i, "chineseName", "卖家" + i, "company", "公司" + i));
            // Product i pays a bonus of 10 x (i - 1) a piece, so product 1 pays none; spreader i spreads product i.
            store.append("products", o("id", i, "uid", LINA, "name", "产品" + i, "bonus", 10 * (i - 1)));
            store.append("proxies", o("uid", 20000 + i, "productId", i));
        }
        // One finished order of a piece of each product; an unpaid order of product 2 earns nothing yet.
        store.append("orders", o("id", 1, "buyerUid", ME, "sellerUid", LINA, "status", 4, "items",
                a(o("productID", 1, "quantity", 1), o("productID", 2, "quantity", 1), o("productID", 3, "quantity", 1),
                        o("productID", 4, "quantity", 1), o("productID", 5, "quantity", 1))));
        store.append("orders", o("id", 2, "buyerUid", ME, "sellerUid", LINA, "status", 1, "items", a(o("productID", 2, "quantity", 9))));
    }

    @Test
    public void medalsNumbersAndAvatar() throws Exception {
        Activity me = mainTab(5);
        TopEarningRankListActivity host = tap(me, me.findViewById(R.id.me_earning_rank), TopEarningRankListActivity.class);
        TopEarningRankAdapter ranks = (TopEarningRankAdapter) host.getListAdapter();
        assertEquals(4, ranks.getCount());
        View first = ranks.getView(0, null, host.getListView()), fourth = ranks.getView(3, null, host.getListView());
        assertEquals(View.VISIBLE, first.findViewById(R.id.icon_number).getVisibility());
        assertEquals("卖家5|公司5|¥40.00|", texts(first));
        assertEquals(View.INVISIBLE, fourth.findViewById(R.id.icon_number).getVisibility());
        assertEquals("4|卖家2|公司2|¥10.00|", texts(fourth));
        fourth.findViewById(R.id.user_icon).performClick();
        assertEquals(20002L, started(host).getLongExtra("extra_uid", 0));
    }
}

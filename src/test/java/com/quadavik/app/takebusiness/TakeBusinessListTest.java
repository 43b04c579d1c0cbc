/*
 * Checks the purchase list that is filtered by my major business. The seed sets the first user's
 * majorBusiness to category 1001 and adds four purchases by LINA: three in 1001 and one in 1002.
 * The first test follows one session from the list, through a bid on the detail screen and a
 * hot-tag switch, to choosing a new major business, and checks the server rows and the list rows
 * at each step. The second shows that with no major business the screen reads 未填写, opens a dialog
 * and lists all four purchases.
 */
package com.quadavik.app.takebusiness;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.TimelineTestCase;
import com.quadavik.R;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The purchase list of my major business, its hot tags and a change of the major business. */
public class TakeBusinessListTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // majorBusiness is stored as a JSON array string of category codes. Here 1001 is the code
        // tx_main shows as 棉布.
        store.getJSONArray("users").getJSONObject(0).put("majorBusiness", "[\"1001\"]");
        JSONArray purchases = new JSONArray();
        // For i = 1 to 4 the loop sets purchaseCount 10*i, bidSum i and createTime 1000*i. So
        // purchase 3 (count 30, 3 bids) is the newest in 1001 and comes first, and purchase 4 is
        // the only 1002 row.
        for (int i = 1; i <= 4; i++) {
            purchases.put(o("id", i, "uid", LINA, "productName", "采购" + i, "category", i <= 3 ? "1001" : "1002", "city", "杭州市",
                    "purchaseCount", 10 * i, "unit", "米", "bidSum", i, "createTime", 1000L * i));
        }
        store.put("purchases", purchases);
    }

    /**
     * Finds a hot tag by its exact text among the children of business_top_tagview and returns
     * null when none matches. Every child is cast to TextView.
     */
    TextView tag(TakeBusinessListActivity t, String text) {
        ViewGroup tags = (ViewGroup) t.findViewById(R.id.business_top_tagview);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals(text)) return (TextView) tags.getChildAt(i);
        }
        return null;
    }

    @Test
    public void purchasesOfMyBusinessAndItsTags() throws Exception {
        TakeBusinessListActivity t = open(TakeBusinessListActivity.class);
        assertEquals("棉布", ((TextView) t.findViewById(R.id.tx_main)).getText().toString());
        // Only purchases 1 to 3 are in category 1001.
        assertEquals(3, t.getListAdapter().getCount());
        // The row shows the name, then the count as a double with its unit, the city and the bid
        // count, so 30 appears as 30.0米.
        assertEquals("采购3|30.0米 · 杭州市 · 3个报价|", texts(row(t.getListView(), 0)));
        t.getListView().performItemClick(row(t.getListView(), 0), 0, 0);
        Intent detail = started(t);
        assertEquals(TakeBusinessDetailActivity.class.getName(), detail.getComponent().getClassName());
        TakeBusinessDetailActivity d = open(TakeBusinessDetailActivity.class, detail);
        assertTrue(text(d, R.id.text_content).startsWith("采购3"));
        ((EditText) d.findViewById(R.id.edit_price)).setText("12.5");
        // Bidding 12.5 on purchase 3 must store a bid on the server, close the detail, and raise
        // the row's bid count from 3 to 4.
        d.findViewById(R.id.button_bid).performClick();
        idle();
        assertEquals(12.5, server.find("bids", "purchaseId", 3).getDouble("bidPrice"), 0);
        assertTrue(d.isFinishing());
        assertEquals("采购3|30.0米 · 杭州市 · 4个报价|", texts(row(t.getListView(), 0)));
        // The 化纤面料 tag switches the list to category 1002, whose only row is purchase 4.
        tag(t, "化纤面料").performClick();
        idle();
        assertEquals("采购4", texts(row(t.getListView(), 0)).split("\\|")[0]);
        tag(t, "更多").performClick();
        Intent more = started(t);
        assertEquals(BusinessChooseActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(1, more.getIntExtra("extra_type", 0));
        // The chooser opens from ln_main with 棉布 checked. The test moves the check to 化纤面料 and
        // presses the right navigation button, which saves ["1002"] on my server row, retitles the
        // screen and leaves one purchase.
        BusinessChooseActivity choose = tap(t, t.findViewById(R.id.ln_main), BusinessChooseActivity.class);
        android.widget.ListView industries = (android.widget.ListView) choose.findViewById(R.id.list);
        assertEquals("棉布", industries.getItemAtPosition(0));
        assertTrue(industries.isItemChecked(0));
        industries.setItemChecked(0, false);
        industries.setItemChecked(1, true);
        assertEquals("化纤面料", industries.getItemAtPosition(1));
        choose.getNavigationBarHelper().rightTextButton.performClick();
        idle();
        assertEquals("[\"1002\"]", server.find("users", "uid", ME).getString("majorBusiness"));
        assertEquals("化纤面料", ((TextView) t.findViewById(R.id.tx_main)).getText().toString());
        assertEquals(1, t.getListAdapter().getCount());
    }

    @Test
    public void noMajorBusinessAsksForOne() throws Exception {
        // Both the server row and the in-memory current user are blanked, so neither one gives the
        // screen a major business.
        server.find("users", "uid", ME).put("majorBusiness", "");
        service.getCurrentUser().majorBusiness = "";
        TakeBusinessListActivity t = open(TakeBusinessListActivity.class);
        assertEquals("未填写", ((TextView) t.findViewById(R.id.tx_main)).getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog());
        // With no filter, all four purchases are listed.
        assertEquals(4, t.getListAdapter().getCount());
    }
}

/*
 * Checks the quote-detail screen against a seeded store that holds one purchase of mine and one
 * quote on it by LINA. The screen is reached in two ways: by tapping through my purchase's detail,
 * or directly by quote id through bid. The first test checks the shown fields, the JSON tag on the
 * message button, the dial and profile intents, and that the cart dialog adds one cart row. The
 * second covers an unknown quote id and a seller whose phone is empty.
 */
package com.quadavik.app.takebusiness;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quadavik.TimelineTestCase;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;

import main.com.jiutong.order_lib.db.OrderDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A quote's detail: the product, its seller, calling, the seller's profile and adding it to the cart. */
public class CheckBusinessActivityTest extends TimelineTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // Purchase 3 belongs to ME. The quote below points at it through purchaseId 3, which the
        // first test reads back as bidPurchaseId.
        store.put("purchases", a(o("id", 3, "uid", ME, "productName", "棉布", "purchaseCount", 500, "unit", "米")));
        // Quote 7 has an empty brand, which the screen shows as 品牌不限. There is no quote 8, which
        // missingQuoteAndMissingPhone relies on.
        store.put("bids", a(o("id", 7, "purchaseId", 3, "uid", LINA, "productName", "精梳棉布", "bidPrice", 12.5, "unit", "米",
                "city", "杭州市", "brand", "", "description", "现货供应")));
    }

    /**
     * Opens the screen from an intent that carries only the quote id under extra_bid_id, skipping
     * the purchase detail.
     */
    CheckBusinessActivity bid(int id) throws Exception {
        return open(CheckBusinessActivity.class, new Intent().putExtra("extra_bid_id", id));
    }

    @Test
    public void quoteDetailCallsAndAddsToCart() throws Exception {
        MyPurchaseDetailActivity purchase = myPurchase(0);
        // The fourth child of purchase_layout is the view tapped to reach the quote, so reordering
        // that layout's children breaks this test.
        CheckBusinessActivity c = tap(purchase, ((ViewGroup) purchase.findViewById(R.id.purchase_layout)).getChildAt(3), CheckBusinessActivity.class);
        assertEquals(View.VISIBLE, c.findViewById(R.id.layout_wrapper).getVisibility());
        assertEquals("精梳棉布", text(c, R.id.tv_product_name));
        // Price 12.5 and unit 米 from the seed are joined as ¥price/unit.
        assertEquals("¥12.5/米", text(c, R.id.tv_unit_price));
        assertEquals("品牌不限", text(c, R.id.tv_bid_brand));
        assertEquals("现货供应", text(c, R.id.tv_bid_desc));
        assertTrue(texts(c.findViewById(R.id.user_info_layout)).contains("李娜"));
        // The message button carries the quote as a JSON string under tag_json_4, and its ids tie
        // it back to purchase 3 and quote 7.
        JSONObject quote = new JSONObject((String) c.findViewById(R.id.button_send_message).getTag(R.id.tag_json_4));
        assertEquals(3, quote.getInt("bidPurchaseId"));
        assertEquals(7, quote.getInt("bidId"));

        c.findViewById(R.id.button_open_dial).performClick();
        // The dial button must start an ACTION_DIAL intent for the seller's phone, not place a
        // call.
        Intent dial = started(c);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
        c.findViewById(R.id.ll_user).performClick();
        Intent profile = started(c);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(LINA, profile.getLongExtra("extra_uid", 0));

        // The cart count is read before the click, so the check holds whatever the cart already
        // held.
        int before = OrderDbHelper.getCartCount();
        c.findViewById(R.id.button_add_car).performClick();
        // The third child of the first child under the dialog's content root is clicked, so this
        // depends on the dialog's child order.
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) dialog.getChildAt(0)).getChildAt(2).performClick();
        // Lets pending work finish before the cart is read.
        idle();
        assertEquals(before + 1, OrderDbHelper.getCartCount());
        // The new product sits at index before, after all rows that were already there.
        assertEquals("精梳棉布", OrderDbHelper.getCartProducts().get(before).productName);
    }

    @Test
    public void missingQuoteAndMissingPhone() throws Exception {
        // Quote 8 is not in the seed, so the wrapper stays hidden and a toast is shown.
        CheckBusinessActivity gone = bid(8);
        assertEquals(View.GONE, gone.findViewById(R.id.layout_wrapper).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // The server's user row is blanked before quote 7 is opened, so the dial button shows a
        // toast and starts nothing.
        server.find("users", "uid", LINA).put("mobilePhone", "");
        CheckBusinessActivity c = bid(7);
        c.findViewById(R.id.button_open_dial).performClick();
        assertNull(started(c));
        assertEquals("卖家没有留下电话", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the shop tab for seller 10002. Only that seller's two products are shown, as one row of
 * two, and the product of uid 10001 is left out. Tapping the second item opens its detail with the
 * product id and the seller as friend.
 */
package com.quadavik.app.product;

import static com.quadavik.app.product.ProductTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.quadavik.Harness;
import com.quadavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The shop tab: a seller's products, two a row; a tap opens the product. */
@RunWith(RobolectricTestRunner.class)
public class GridShopProductsActivityTest {

    @Test
    public void shopProducts() throws Exception {
        // The server starts before signIn so the sign-in can reach it.
        StubServer server = Harness.startServer();
        signIn();
        product(server, 10002, "纯棉印花布料批发", 20, 50);
        product(server, 10002, "涤纶面料批发", 12, 50);
        product(server, 10001, "我的扳手套装", 35, 5);
        GridShopProductsActivity shop = open(GridShopProductsActivity.class, new Intent().putExtra("extra_longUid", 10002L));
        LinearLayout grid = (LinearLayout) shop.findViewById(R.id.recyclerview);
        // The grid fills asynchronously; one row means both of the seller's products fit two to a
        // row.
        Harness.waitFor(() -> grid.getChildCount() == 1);
        LinearLayout row = (LinearLayout) grid.getChildAt(0);
        assertEquals(2, row.getChildCount());
        // The second item is the second product seeded for 10002.
        assertTrue(text(row.getChildAt(1)).startsWith("涤纶面料批发"));
        row.getChildAt(1).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        // The test expects the ids to follow the seeding order, which makes the second seeded
        // product id 2.
        assertEquals(2, detail.getIntExtra("extra_productId", 0));
        // The seller's uid from the opening extra is passed on as the friend uid.
        assertEquals(10002, detail.getLongExtra("extra_friendUid", 0));
        server.stop();
    }
}

/*
 * Checks the store adapter's product rows in two settings. First it opens the business tab's
 * second sub-tab, whose list is expected to hold only the two seeded products of uid 10001, and
 * follows the taps on a row's preview, promotion settings and promotion results. Then it builds a
 * fresh adapter in the bare Host activity from hand-made beans (a title row, a deleted row and a
 * live row) and checks the title, the invalid state and the promotion dialog.
 */
package com.bellatro.client.android.adapter;

import static com.quadavik.app.product.ProductTests.allText;
import static com.quadavik.app.product.ProductTests.toast;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellatro.client.android.adapterbean.MyStoreProductAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.quadavik.R;
import com.quadavik.ServerTestCase;
import com.quadavik.TabView4Activity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.product.ProductTests;
import com.quadavik.app.product.MyProductResultActivity;
import com.quadavik.app.product.ProductSettingRedPacketAndBonusActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** "my store" rows, mine as the business tab's 我的商品 (MyWantSaleActivity) lists them (name and price open the detail), others' in a bare list. */
public class MyStoreProductAdapterTest extends ServerTestCase {

    /**
     * A bare activity whose only content is a ListView, so the adapter can be built and laid out
     * apart from any real screen; the list serves both as the adapter's parent and as the view it
     * is set on.
     */
    public static class Host extends AbstractBaseActivity {
        ListView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(list = new ListView(this));
        }
    }

    @Override
    protected void seed(JSONObject store) throws Exception {
        // Product 7 carries the numbers the asserts read back: price 20 becomes the price extra,
        // and red packet 5 becomes "红包¥5.00".
        store.append("products", new JSONObject().put("id", 7).put("uid", 10001).put("name", "我的扳手").put("price", 20)
                .put("productStore", 5).put("isDelete", 0).put("supportUnit", "件").put("redPacket", 5).put("bonus", 3));
        // Product 8 belongs to uid 10002 and must not appear in the two-row list.
        store.append("products", new JSONObject().put("id", 8).put("uid", 10002).put("name", "别人的钳子"));
        store.append("products", new JSONObject().put("id", 9).put("uid", 10001).put("name", "我的钳子"));
    }

    /**
     * Builds a bean directly, without the server, with product 7's numbers; isDelete 1 marks the
     * row invalid, and 0 leaves it live.
     */
    MyStoreProductAdapterBean row(String name, boolean mine, int isDelete) {
        MyStoreProductAdapterBean b = new MyStoreProductAdapterBean();
        b.mId = 7;
        b.mName = name;
        b.mIsMyProduct = mine;
        b.mPrice = b.mMinPrice = b.mMaxPrice = 20;
        b.mStore = 5;
        b.mIsDelete = isDelete;
        b.mSupportUnit = "件";
        b.mPromoteMoney = 5;
        b.mSellMoneyDiscount = 3;
        return b;
    }

    @Test
    public void storeRows() throws Exception {
        TabView4Activity business = (TabView4Activity) mainTab(4);
        business.findViewById(R.id.tab2).performClick();
        idle();
        MyWantSaleActivity sale = (MyWantSaleActivity) business.getCurrentActivity();
        ListView list = (ListView) sale.findViewById(R.id.list);
        MyStoreProductAdapter mineOnly = (MyStoreProductAdapter) list.getAdapter();
        // Ids 7 and 9, in seed order; product 8 of the other user is left out.
        assertEquals(2, mineOnly.getCount());
        for (int i = 0; i < 2; i++) {
            // Each row is built fresh with no convert view, and a tap on its preview must start
            // the detail of that row's own product.
            mineOnly.getView(i, null, list).findViewById(R.id.ln_my_product_preview).performClick();
            Intent detail = started(sale);
            assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(i == 0 ? 7 : 9, detail.getIntExtra("extra_productId", 0));
        }
        View mine = mineOnly.getView(0, null, list);
        assertEquals("我的扳手", ProductTests.text(mine, R.id.text_product_name));
        assertEquals(sale.getString(R.string.text_product_status_is_saleing), ProductTests.text(mine, R.id.text_product_state));
        assertEquals("红包¥5.00", ProductTests.text(mine, R.id.text_product_tuiguang));
        // The stock text stays hidden on this row even though product 7 has a stock of 5.
        assertEquals(View.GONE, mine.findViewById(R.id.text_product_store).getVisibility());
        mine.findViewById(R.id.ln_my_product_promo_setting).performClick();
        Intent settings = started(sale);
        assertEquals(ProductSettingRedPacketAndBonusActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(20, settings.getDoubleExtra("extra_product_price", 0), 0);
        mine.findViewById(R.id.ln_my_product_promo_result).performClick();
        assertEquals(MyProductResultActivity.class.getName(), started(sale).getComponent().getClassName());

        // From here on the adapter gets no server data, only the three beans added below.
        Host host = Robolectric.buildActivity(Host.class, new Intent()).setup().get();
        MyStoreProductAdapter adapter = new MyStoreProductAdapter(host, host.list);
        MyStoreProductAdapterBean title = new MyStoreProductAdapterBean();
        // View type 1 makes a title row: it shows mPromoText and is not enabled, so a list tap on
        // it does nothing.
        title.mViewType = 1;
        title.mPromoText = "我的商品";
        adapter.addItems(Arrays.asList(title, row("别人的扳手", false, 1), row("别人的钳子", false, 0)));
        host.list.setAdapter(adapter);
        assertFalse(adapter.isEnabled(0));
        assertEquals("我的商品", ProductTests.text(adapter.getView(0, null, host.list), R.id.text_title));
        View invalid = adapter.getView(1, null, host.list);
        assertEquals(host.getString(R.string.text_product_status_is_invalid), ProductTests.text(invalid, R.id.text_product_state));
        // A deleted row refuses promotion with a toast instead of a dialog.
        invalid.findViewById(R.id.other_product_promote_layout).performClick();
        assertEquals(host.getString(R.string.text_invalid_product_can_not_be_promote_share), toast());
        adapter.getView(2, null, host.list).findViewById(R.id.other_product_promote_layout).performClick();
        // The live row's promotion dialog shows mPromoteMoney 5 with no decimals, unlike the
        // "¥5.00" of the row text.
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最高¥5红包"));
    }
}

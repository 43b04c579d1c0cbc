package com.bellatro.client.android.adapter;

import static com.quadavik.app.product.ProductTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bellatro.client.android.adapterbean.MyStoreProductAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.product.MyProductResultActivity;
import com.quadavik.app.product.ProductSettingRedPacketAndBonusActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** PRD-24: "my store" rows (no screen of the app hosts them yet, so a bare list does). */
@RunWith(RobolectricTestRunner.class)
public class MyStoreProductAdapterTest {

    public static class Host extends AbstractBaseActivity {
        ListView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(list = new ListView(this));
        }
    }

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
        Host host = Robolectric.buildActivity(Host.class, new Intent()).setup().get();
        MyStoreProductAdapter adapter = new MyStoreProductAdapter(host, host.list);
        MyStoreProductAdapterBean title = new MyStoreProductAdapterBean();
        title.mViewType = 1;
        title.mPromoText = "我的商品";
        adapter.addItems(Arrays.asList(title, row("我的扳手", true, 0), row("别人的扳手", false, 1), row("别人的钳子", false, 0)));
        host.list.setAdapter(adapter);
        assertFalse(adapter.isEnabled(0));
        assertEquals("我的商品", text(adapter.getView(0, null, host.list), R.id.text_title));
        View mine = adapter.getView(1, null, host.list);
        assertEquals("我的扳手", text(mine, R.id.text_product_name));
        assertEquals(host.getString(R.string.text_product_status_is_saleing), text(mine, R.id.text_product_state));
        assertEquals("红包¥5.00", text(mine, R.id.text_product_tuiguang));
        assertEquals(View.GONE, mine.findViewById(R.id.text_product_store).getVisibility());
        mine.findViewById(R.id.ln_my_product_promo_setting).performClick();
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(ProductSettingRedPacketAndBonusActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(20, settings.getDoubleExtra("extra_product_price", 0), 0);
        mine.findViewById(R.id.ln_my_product_promo_result).performClick();
        assertEquals(MyProductResultActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        View invalid = adapter.getView(2, null, host.list);
        assertEquals(host.getString(R.string.text_product_status_is_invalid), text(invalid, R.id.text_product_state));
        invalid.findViewById(R.id.other_product_promote_layout).performClick();
        assertEquals(host.getString(R.string.text_invalid_product_can_not_be_promote_share), toast());
        adapter.getView(3, null, host.list).findViewById(R.id.other_product_promote_layout).performClick();
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最高¥5红包"));
    }
}

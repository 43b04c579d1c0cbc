/*
 * Lists the current user's products as "my store" rows from the server. A row tap opens the
 * potential-user list for that product, not in choose mode. The adapter's detailClickListener
 * opens the product detail for the bean tagged on the clicked view. The server reply is mapped
 * field by field into MyStoreProductAdapterBean objects, which replace the adapter's items inside
 * a Runnable posted to mHandler.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.client.android.adapter.MyStoreProductAdapter;
import com.bellatro.client.android.adapterbean.MyStoreProductAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * My products for sale (tab of TabView4Activity), from the server, as "my store" rows; a row opens the
 * potential buyers of its product, its name and price areas open its detail.
 */
public class MyWantSaleActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_list);
        super.onCreate(savedInstanceState);
        final ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        // The adapter is created and attached empty, and filled once the reply arrives.
        final MyStoreProductAdapter adapter = new MyStoreProductAdapter(this, list);
        adapter.detailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is the one the adapter stored under R.id.tag_bean on the clicked view.
                MyStoreProductAdapterBean b = (MyStoreProductAdapterBean) v.getTag(R.id.tag_bean);
                startActivity(new Intent(getMainActivity(), ProductDetailActivity.class).putExtra("extra_productId", b.mId)
                        .putExtra("extra_friendUid", b.mUid));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "extra_is_choose" false opens the potential-user list for viewing, and the
                // product is taken from the bean at the tapped position.
                startActivity(new Intent(getMainActivity(), PotentialUserListChooseActivity.class).putExtra("extra_is_choose", false)
                        .putExtra("extra_productId", adapter.getBean(position).mId));
            }
        });
        getAppService().getUserProducts(getCurrentUser().uid, new ApiCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
                JSONArray products = result.optJSONObject("Result").optJSONArray("productList");
                final List<MyStoreProductAdapterBean> rows = new ArrayList<MyStoreProductAdapterBean>();
                for (int i = 0; products != null && i < products.length(); i++) {
                    JSONObject p = products.optJSONObject(i);
                    MyStoreProductAdapterBean b = new MyStoreProductAdapterBean();
                    // Every row is marked as the user's own product, since the request asks for
                    // the current user's uid.
                    b.mIsMyProduct = true;
                    b.mId = p.optInt("id");
                    b.mUid = p.optLong("uid");
                    b.mName = p.optString("name");
                    b.mPicUrl = p.optString("pic");
                    // The server gives one price, so price, min price and max price all hold it,
                    // with 0 when it is missing.
                    b.mPrice = b.mMinPrice = b.mMaxPrice = p.optDouble("price", 0);
                    b.mStore = p.optInt("productStore");
                    b.mIsDelete = p.optInt("isDelete");
                    b.mSupportUnit = p.optString("supportUnit");
                    // Jsoup reduces the HTML description to its text: "<p>好茶<img src=x/></p>"
                    // becomes "好茶".
                    b.mClearImageDesc = Jsoup.parseBodyFragment(p.optString("description")).text().trim();
                    b.mPromoteMoney = p.optDouble("redPacket", 0);
                    // The same bonus fills both the sell money and the discounted sell money, with
                    // 0 when it is missing.
                    b.mSellMoney = b.mSellMoneyDiscount = p.optDouble("bonus", 0);
                    rows.add(b);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before adding makes each reply replace the rows instead of
                        // appending to them.
                        adapter.clearItems();
                        adapter.addItems(rows);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }
        });
    }
}

/*
 * Shows a shop's products in a two-column grid and opens a product's detail screen on tap.
 * onCreate resolves the shop's uid and requests its products. The callback then replaces the
 * shared products array and posts a Runnable that installs a new Cells adapter. Cells reads
 * products for its count and each cell, tags each cell with its product JSON and routes clicks to
 * the activity's onClick.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;
import com.quadavik.view.recyclerview.RecyclerViewWithHeaderAndFooter;

import org.json.JSONArray;
import org.json.JSONObject;

/** The products of a shop (extra_longUid; -1 = mine) in two columns; a tap opens the product. */
public class GridShopProductsActivity extends AbstractBaseActivity implements View.OnClickListener {

    private long uid;
    /**
     * Starts as an empty array, so the grid has no items before the reply. It is replaced whole,
     * never appended to.
     */
    private JSONArray products = new JSONArray();
    private RecyclerViewWithHeaderAndFooter grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.grid_shop_products);
        super.onCreate(savedInstanceState);
        uid = getIntent().getLongExtra("extra_longUid", -1);
        // Both a missing extra and an explicit -1 mean the current user's own shop.
        if (uid == -1) uid = getCurrentUser().uid;
        grid = (RecyclerViewWithHeaderAndFooter) findViewById(R.id.recyclerview);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        getAppService().getUserProducts(uid, new ApiCallback<JSONObject>() {

            @Override
            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) throws Exception {
                // A missing Result or productList gives an empty array, so the grid shows no
                // cells.
                products = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "productList",
                        new JSONArray());
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A new adapter is set, so the grid redraws from the products array just
                        // stored.
                        grid.setAdapter(new Cells());
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the product JSON that onBindViewHolder stored on the cell.
        JSONObject p = (JSONObject) v.getTag();
        // The product id is read as an int and the owner uid as a long, both passed to the detail
        // screen.
        startActivity(new Intent(this, ProductDetailActivity.class).putExtra("extra_productId", p.optInt("id"))
                .putExtra("extra_friendUid", p.optLong("uid")));
    }

    class Cells extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell is a bare TextView, wrapped in an empty anonymous subclass because
            // RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(GridShopProductsActivity.this)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JSONObject p = products.optJSONObject(position);
            TextView t = (TextView) holder.itemView;
            // Name on one line, then ¥ and the price formatted by NumberUtils; a missing price
            // shows as 0.
            t.setText(p.optString("name") + "\n¥" + NumberUtils.toThousandString(p.optDouble("price", 0)));
            t.setTag(p);
            // Every cell shares the activity as its click listener.
            t.setOnClickListener(GridShopProductsActivity.this);
        }

        @Override
        public int getItemCount() {
            return products.length();
        }
    }
}

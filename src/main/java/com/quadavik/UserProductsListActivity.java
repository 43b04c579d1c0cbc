/*
 * Shows one user's products in a single unpaged request, reusing the list from
 * GlobalProductsListActivity. Uid and name come from intent extras. loadData calls getUserProducts
 * with productsCallback, which rebuilds the product list, fills in missing owner uids, optionally
 * drops deleted items, and then updates the adapter through mHandler. onResume sets the title
 * according to whether the uid is the current user's.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProductsListActivity extends GlobalProductsListActivity {

    public long userUid;
    private String userName;

    /**
     * When true, only products whose mIsDelete is 0 are kept. It is false unless a subclass
     * changes it.
     */
    protected boolean filterDeleted = false;

    @Override
    public int getLayoutId() {
        return R.layout.user_products_listview;
    }

    /**
     * Empty and final: the onCreate call does nothing and subclasses cannot override it.
     */
    public final void setupSearchBar() {
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        // This activity is the context passed to ProductAdapterBean when beans are built.
        return this;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    public void loadData(boolean isRefresh) {
        // Stored in the inherited field because the posted runnable reads it later to decide
        // whether to clear the adapter.
        refreshing = isRefresh;

        prepareForLaunchData(refreshing);
        // The whole list comes in one call with no page argument, which matches isNeedLoadMore
        // returning false.
        getAppService().getUserProducts(userUid, productsCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userUid = getIntent().getLongExtra("extra_userUid", -1L);
        userName = getIntent().getStringExtra("extra_userName");
        // A null name is kept as null and passed as is into the title format.
        if (userName != null) {
            userName = userName.trim();
        }
        setupSearchBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        postNavControlsInvalidate();
    }

    public void postNavControlsInvalidate() {
        // 头部
        getNavigationBarHelper().titleView.setText(
                userUid == getCurrentUser().uid ? getString(R.string.text_my_products_list) : getString(
                        R.string.text_who_products_list, userName));
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    protected final ServiceCallback<JSONObject> productsCallback = new ApiCallback() {
        public void handleResult(JSONObject jsonResult, ServiceCallback.RequestInfo requestInfo) throws Exception {
            JSONObject result = JSONUtils.getJSONObject(jsonResult, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray productArray = JSONUtils.getJSONArray(result, "productList", JSONUtils.EMPTY_JSONARRAY);

            // Cleared first so each response replaces the list instead of adding to it.
            UserProductsListActivity.this.products.clear();
            if (JSONUtils.isNotEmpty(productArray)) {
                List<ProductAdapterBean> productBeans = ProductAdapterBean.fromJSONArray(getMainActivity(), -1L, productArray,
                        userUid == getCurrentUser().uid ? 2 : 1);
                UserProductsListActivity.this.products.addAll(productBeans);
            }
            // 修改商品 所属用户的uid
            for (ProductAdapterBean productAdapterBean : UserProductsListActivity.this.products) {
                // An owner uid of -1 or 0 counts as missing. For user 42, a bean with mUid 0
                // becomes 42.
                if (productAdapterBean.mUid == -1 || productAdapterBean.mUid == 0) {
                    productAdapterBean.mUid = userUid;
                }
            }
            if (filterDeleted) {
                ArrayList<ProductAdapterBean> newProducts = new ArrayList<ProductAdapterBean>();
                for (ProductAdapterBean p : UserProductsListActivity.this.products) {
                    if (p.mIsDelete == 0) {
                        newProducts.add(p);
                    }
                }
                // Replaces the list reference with the filtered copy, so the runnable below adds
                // only products that are not deleted.
                UserProductsListActivity.this.products = newProducts;
            }

            // Adapter and header changes go through mHandler rather than running inside the
            // callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Only a refresh clears the adapter; otherwise the new products are appended
                    // after the existing rows.
                    if (refreshing) {
                        adapter.clearData();
                    }

                    adapter.addData(products);
                    adapter.notifyDataSetChanged();
                    // Always reports the last page, since this screen never loads more.
                    notifyLaunchDataCompleted(refreshing, true);
                    // With no products, both right header buttons are hidden.
                    if (products.size() == 0) {
                        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
                        getNavigationBarHelper().rightSecondButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
            handleResult((JSONObject) result, requestInfo);
        }
    };

}

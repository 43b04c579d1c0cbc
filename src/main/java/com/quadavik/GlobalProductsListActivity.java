/*
 * Shows a paged list of products from all sources, with a search bar that opens the product search
 * screen. loadData resets lastUpdateTime on refresh and requests 20 products for the current page,
 * passing lastUpdateTime. responseListener parses Result.productsArray into the shared products
 * list and records the last item's updateTime and id. It then posts a task that, on refresh,
 * clears the adapter and then appends the parsed products. Subclasses can change the layout
 * through getLayoutId and add views through setupViews, which onCreate calls right after the base
 * onCreate.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 全局产品浏览 Activity
 */
public class GlobalProductsListActivity extends AbstractListActivity {
    /** 上次更新时间 */
    protected long                        lastUpdateTime = 0;
    /** 数据末位产品的ID */
    protected long                        lastId         = 0;

    /** 列表适配器 */
    protected ProductListAdapter          adapter;

    /** 产品列表 */
    protected ArrayList<ProductAdapterBean> products       = new ArrayList<ProductAdapterBean>();

    /** 是否刷新 */
    protected boolean                     refreshing;

    /**
     * Set up some view
     */
    protected void setupViews() {
    }

    /**
     * get the layout id of the sub class
     */
    public int getLayoutId() {
        // Used by onCreate as the content view; the search bar code looks for R.id.search_layout
        // in it.
        return R.layout.industry_product_all;
    }

    /**
     * 设置搜索栏
     */
    private void setupSearchBar() {
        final View searchLayout = this.findViewById(R.id.search_layout);
        // The search bar is optional; a layout without search_layout just gets no search entry
        // point.
        if (searchLayout != null) {
            final TextView hintTextView = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
            if (hintTextView != null)
                hintTextView.setText(R.string.hint_search_all_products);
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View paramView) {
                    final Intent intent = new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
                    // extra_type 0 is passed to the search screen.
                    intent.putExtra("extra_type", 0);
                    startFadeActivity(intent);
                }
            });
        }
    }

    /**
     * 获取活动结束动画动作
     * 
     * @return int 动画动作ID
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    } // end getActivityFinishAnimationAction

    /**
     * 当请求加载数据
     */
    @Override
    public void loadData(boolean isRefresh) {
        this.refreshing = isRefresh;
        if (refreshing) { //若是加载刷新，则重置上次更新时间
            // A refresh starts over with 0; a next-page request sends the updateTime of the last
            // product from the previous response.
            lastUpdateTime = 0L;
        }

        // 准备数据请求
        prepareForLaunchData(refreshing);
        // 通过接口异步获取产品数据
        int pageIndex = getPage(refreshing);
        // 20 is the page size.
        getAppService().getGlobalProducts(20, pageIndex, lastUpdateTime, responseListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(getLayoutId());
        super.onCreate(savedInstanceState);

        setupViews();

        // 初始化列表适配器
        adapter = new ProductListAdapter(getMainActivity(), getListView());
        // The adapter is created after setupViews and before the search bar; loadData responses
        // append to it.
        setListAdapter(adapter);

        ListView listView = getListView();
        listView.setOnItemClickListener(getActivityHelper().onItemClickListener);

        // 设置搜索栏
        setupSearchBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Title and nav bar are set on every resume, not only at creation.
        getNavigationBarHelper().titleView.setText(R.string.text_casual_look);
        getNavigationBarHelper().refresh();
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载产品列表的返回物件监听器
     */
    final ServiceCallback<JSONObject> responseListener = new ApiCallback() {

        public void handleResponse(final JSONObject jsonObject, final ServiceCallback.RequestInfo requestInfo) throws Exception {

            final JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray productsArray = JSONUtils.getJSONArray(result, "productsArray", JSONUtils.EMPTY_JSONARRAY);
            // products is reused across responses: it is emptied first and then holds only this
            // response's items until the posted task appends them.
            products.clear();

            if (JSONUtils.isNotEmpty(productsArray)) {
                final List<ProductAdapterBean> beans = ProductAdapterBean.fromJSONArray(GlobalProductsListActivity.this, -1, productsArray, 0);
                products.addAll(beans);

                // The last array element supplies the cursor for the next page; an empty array
                // leaves lastUpdateTime and lastId unchanged.
                final JSONObject lastObject = productsArray.getJSONObject(productsArray.length() - 1);
                lastUpdateTime = JSONUtils.getInt(lastObject, "updateTime", 0);
                lastId = JSONUtils.getInt(lastObject, "id", 0);

            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 在刷新时清空产品适配器的全部产品数据
                    if (refreshing) {
                        // On refresh the old rows are removed before the new page is added;
                        // otherwise the page is appended below them.
                        adapter.clearAll();
                    }

                    adapter.appendAll(products);
                    adapter.notifyDataSetChanged();
                    // An empty response is reported as an empty page.
                    notifyLaunchDataCompleted(refreshing, products.isEmpty());
                }
            });
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.RequestInfo requestInfo) throws Exception {
            handleResponse((JSONObject) result, requestInfo);
        }
    };
}

/*
 * One tab of the order list, built on AbstractOrderList_Activity, that reports status 0. It reads
 * its role from the "status_key" extra (default 0) and refreshes on RefreshTab events for tab 0.
 */
package main.com.jiutong.order_lib.activity.order;

import com.quadavik.R;
import com.bellatro.client.android.entity.constant.App20Utils;

import main.com.jiutong.order_lib.activity.account.AbstractOrderList_Activity;
import main.com.jiutong.order_lib.adapter.bean.RefreshTab;

public class OrderListAll_Activity extends AbstractOrderList_Activity {
    @Override
    public int getOrderStatus() {
        return 0;
    }

    @Override
    public int getOrderRole() {
        return getIntent().getIntExtra("status_key", 0);
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        // Role 0 shows the personal empty-order text; any other role shows a sales-center text
        // chosen by whether the current app id is 0.
        return getOrderRole() == 0 ? getString(R.string.text_my_order_empty) : getString(App20Utils.getCurrentAppId() == 0 ? R.string.sale_center_empty : R.string.sale_center_empty_from_more_app);
    }

    /**
     * Unlike the sibling tabs, this one refreshes through postRefresh rather than loadData(true);
     * null events and other tab numbers are ignored.
     */
    public void onEventMainThread(RefreshTab refreshTab) {
        if (refreshTab != null && refreshTab.tabNum == 0) {
            postRefresh();
        }
    }
}

/*
 * Order list tab fixed to status 2, with its role taken from the "status_key" extra (default 0).
 * The empty text depends on the role and the app id, and RefreshTab events numbered 2 trigger a
 * full reload.
 */
package main.com.jiutong.order_lib.activity.order;

import com.quadavik.R;
import com.bellatro.client.android.entity.constant.App20Utils;

import main.com.jiutong.order_lib.activity.account.AbstractOrderList_Activity;
import main.com.jiutong.order_lib.adapter.bean.RefreshTab;

public class OrderListWaitPush_Activity extends AbstractOrderList_Activity {
    @Override
    public int getOrderStatus() {
        return 2;
    }

    @Override
    public int getOrderRole() {
        return getIntent().getIntExtra("status_key", 0);
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        // Role 0 shows the shared "other" empty text; any other role shows a sales-center text
        // chosen by whether the current app id is 0.
        return getOrderRole()==0?getString(R.string.text_my_order_empty_other):getString(App20Utils.getCurrentAppId() == 0 ? R.string.sale_center_empty : R.string.sale_center_empty_from_more_app);
    }

    /**
     * Null events and other tab numbers are ignored; a tab-2 event reloads the list from scratch
     * with loadData(true).
     */
    public void onEventMainThread(RefreshTab refreshTab) {
        if (refreshTab != null && refreshTab.tabNum == 2) {
            loadData(true);
        }
    }

}

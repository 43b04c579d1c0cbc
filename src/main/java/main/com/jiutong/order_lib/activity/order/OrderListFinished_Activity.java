/*
 * Order list tab whose status value depends on the API version, 5 on the newer one and 4
 * otherwise, while its RefreshTab number stays 4. Its role comes from the "status_key" extra,
 * defaulting to 0.
 */
package main.com.jiutong.order_lib.activity.order;

import com.quadavik.R;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.service.ServiceManager;

import main.com.jiutong.order_lib.activity.account.AbstractOrderList_Activity;
import main.com.jiutong.order_lib.adapter.bean.RefreshTab;

public class OrderListFinished_Activity extends AbstractOrderList_Activity {
    @Override
    public int getOrderStatus() {
        return ServiceManager.isNewVersion() ? 5 : 4;
    }

    @Override
    public int getOrderRole() {
        return getIntent().getIntExtra("status_key", 0);
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        // Role 0 gets the shared "other" empty text; other roles get a sales-center text picked by
        // whether the current app id is 0.
        return getOrderRole() == 0 ? getString(R.string.text_my_order_empty_other) : getString(App20Utils.getCurrentAppId() == 0 ? R.string.sale_center_empty : R.string.sale_center_empty_from_more_app);
    }

    /**
     * Ignores null events and those for other tabs, and reloads from scratch with loadData(true)
     * for tab 4 whichever status value is in use.
     */
    public void onEventMainThread(RefreshTab refreshTab) {
        if (refreshTab != null && refreshTab.tabNum == 4) {
            loadData(true);
        }
    }

}

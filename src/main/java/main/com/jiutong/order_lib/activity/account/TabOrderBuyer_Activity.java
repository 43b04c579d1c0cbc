package main.com.jiutong.order_lib.activity.account;

/**
 * 【采购订单】的Tab界面
 */
public class TabOrderBuyer_Activity extends AbstractTabOrder_Activity {
    /**
     * Role 0 selects the buyer (采购) lists in every sub-tab.
     */
    @Override
    public int getOrderRole() {
        return 0;
    }

}

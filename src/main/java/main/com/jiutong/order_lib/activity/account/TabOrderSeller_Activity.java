package main.com.jiutong.order_lib.activity.account;

/**
 * 【销售订单】的Tab界面
 */
public class TabOrderSeller_Activity extends AbstractTabOrder_Activity {
    /**
     * Role 1 selects the seller (销售) lists; its status-4 tab queries 5.
     */
    @Override
    public int getOrderRole() {
        return 1;
    }
}

package main.com.jiutong.order_lib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.service.ServiceManager;

import main.com.jiutong.client.android.app.AbstractViewPagerOrangeOrderStyleTabViewActivityGroup;
import main.com.jiutong.order_lib.activity.order.OrderListAll_Activity;
import main.com.jiutong.order_lib.activity.order.OrderListFinished_Activity;
import main.com.jiutong.order_lib.activity.order.OrderListWaitGet_Activity;
import main.com.jiutong.order_lib.activity.order.OrderListWaitPay_Activity;
import main.com.jiutong.order_lib.activity.order.OrderListWaitPush_Activity;

/**
 * 【采购订单、销售订单】的Tab界面基类
 */
public abstract class AbstractTabOrder_Activity extends AbstractViewPagerOrangeOrderStyleTabViewActivityGroup {

    // 电商标识
    protected View topView;
    /**
     * These badges are shown only in e-commerce mode; see onResume.
     */
    protected TextView waitPayPointer;
    protected TextView waitSendPointer;
    protected TextView waitReceivePointer;
    protected TextView waitReturnPointer;

    private TextView tab5Text;

    //【子类必须实现如下方法】
    public abstract int getOrderRole();

    @Override
    protected Intent createTab1Intent(boolean isAnim) {
        return createTabIntent(OrderListAll_Activity.class, isAnim);
    }

    @Override
    protected Intent createTab2Intent(boolean isAnim) {
        return createTabIntent(OrderListWaitPay_Activity.class, isAnim);
    }

    @Override
    protected Intent createTab3Intent(boolean isAnim) {
        return createTabIntent(OrderListWaitPush_Activity.class, isAnim);
    }

    @Override
    protected Intent createTab4Intent(boolean isAnim) {
        return createTabIntent(OrderListWaitGet_Activity.class, isAnim);
    }

    @Override
    protected Intent createTab5Intent(boolean isAnim) {
        return createTabIntent(OrderListFinished_Activity.class, isAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_order_act);
        super.onCreate(savedInstanceState);
        // Tab views must be assigned before initTabs runs.
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        tabView3 = findViewById(R.id.tab3);
        tabView4 = findViewById(R.id.tab4);
        tabView5 = findViewById(R.id.tab5);

        // Must be set before updateTabTextTask runs, because the task writes to it.
        tab5Text = (TextView) findViewById(R.id.tab5_text);

        initTabs();
        // Badges are looked up in onCreate so onResume can change their visibility without a null
        // check.
        findTabViews();
    }

    @Override
    protected int getTabCount() {
        return 5;
    }

    private int currentTabIndex = 0;
    @Override
    public void setCurrentTab(int index, boolean isFindParent) {
        super.setCurrentTab(index, isFindParent);
        currentTabIndex = index;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        // E-commerce mode uses finish animation 2; otherwise the base class decides.
        return ServiceManager.isECommerceMode() ? 2 : super.getActivityFinishAnimationAction();
    }

    @Override
    public Activity getMainActivity() {
        Activity a = this;
        if(getParent() != null){
            a = getParent();
        }
        if(a.getParent() != null){
            a = a.getParent();
        }
        if(a.getParent() != null){
            a = a.getParent();
        }
        return a;
    }


    public void findTabViews() {
        topView = findViewById(R.id.rmt_top_view);
        waitPayPointer = (TextView) findViewById(R.id.text_wait_pay_red_pointer);
        waitSendPointer = (TextView) findViewById(R.id.text_wait_send_cargo_pointer);
        waitReceivePointer = (TextView) findViewById(R.id.text_wait_receive_cargo_pointer);
        waitReturnPointer = (TextView) findViewById(R.id.text_wait_return_cargo_pointer);

    }

    private Intent createTabIntent(Class<?> cls,boolean isAnim) {
        Intent intent = new Intent(this, cls);
        // "status_key" carries the order role (0 buyer, 1 seller), not an order status.
        intent.putExtra("status_key", getOrderRole());
        // Posted rather than run at once; it repeats each time a tab intent is built.
        mHandler.post(updateTabTextTask);
        // An intent is registered only once, even when this tab is created again.
        if(!containsTabIntent(intent)){
            addTabIntent(intent);
        }
        return intent;
    }

    private Runnable updateTabTextTask = new Runnable() {
        @Override
        public void run() {
            // Tab 5 reads "退款/退货" in e-commerce mode; otherwise seller "退款" and buyer "已完成".
            if (ServiceManager.isECommerceMode()) {
                tab5Text.setText("退款/退货");
            } else {
                if (getOrderRole() == 1) {
                    tab5Text.setText("退款");
                } else {
                    tab5Text.setText("已完成");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only when the current child is an order list, so its payment and
        // action handlers see them.
        if (getCurrentActivity() instanceof AbstractOrderList_Activity) {
            ((AbstractOrderList_Activity) getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the bar and badges follow the current mode.
        if (ServiceManager.isECommerceMode()) {
            getNavigationBarHelper().navigationBar.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
            waitPayPointer.setVisibility(View.VISIBLE);
            waitSendPointer.setVisibility(View.VISIBLE);
            waitReceivePointer.setVisibility(View.VISIBLE);
            waitReturnPointer.setVisibility(View.VISIBLE);
        } else {
            getNavigationBarHelper().navigationBar.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
            waitPayPointer.setVisibility(View.GONE);
            waitSendPointer.setVisibility(View.GONE);
            waitReceivePointer.setVisibility(View.GONE);
            waitReturnPointer.setVisibility(View.GONE);
        }
    }
}

package main.com.jiutong.order_lib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.event.LoginStateEvent;

import main.com.jiutong.client.android.app.AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup;

/**
 * 父Tab：
 * 【采购】与【销售】的切换界面
 */
public class TabParentOrderList_Activity extends AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup {

    private ImageView navLeftImage;
    private TextView tab2NumberText;
    private TextView tab1NumberText;

    /**
     * Tab views must be assigned before initTabs, and badges are counted only after it.
     */
    private void initViews() {
        navLeftImage = (ImageView) findViewById(R.id.img_nav_left);
        navLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        tab2NumberText = (TextView) findViewById(R.id.text_tabbar2_number);
        tab1NumberText = (TextView) findViewById(R.id.text_tabbar1_number);

        initTabs();
        refreshBadgeCounts();
    }

    @Override
    protected Intent createTab1Intent(boolean isAnim) {
        return createTabIntent(TabOrderBuyer_Activity.class, isAnim);
    }

    @Override
    protected Intent createTab2Intent(boolean isAnim) {
        return createTabIntent(TabOrderSeller_Activity.class, isAnim);
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    /**
     *  保存标签Tab索引
     */
    private int childTabIndex;
    @Override
    public void setCurrentTab(int index, boolean isFindParent) {
        super.setCurrentTab(index, isFindParent);
        childTabIndex = index;
    }

    private int tabbarIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_parent_order_list_act);
        super.onCreate(savedInstanceState);
        initViews();
        Intent extras = getIntent();
        // Defaults to 1 when the extra is missing.
        tabbarIndex = extras.getIntExtra("extra_childTabbarIndex", 1);
    }

    @Override
    public Activity getMainActivity() {
        // This is the outermost screen, so it returns itself.
        return this;
    }

    private Intent createTabIntent(Class<?> fragmentClass,boolean isAnim){
        // Opening a tab clears its pending message lists and hides its badge; later recounts start
        // from the emptied lists.
        if (fragmentClass.equals(TabOrderBuyer_Activity.class)){
            // 采购Tab
            tab1NumberText.setVisibility(View.INVISIBLE);
            getMessageCentre().setBuyerOrderMessages(null);
            getMessageCentre().setBuyerPayMessages(null);
            getMessageCentre().setBuyerServiceMessages(null);// 更新采购Tab
        }
        // The seller tab clears six lists, matching the six that refreshBadgeCounts adds up for
        // tab 2.
        if (fragmentClass.equals(TabOrderSeller_Activity.class)){
            // 销售Tab
            tab2NumberText.setVisibility(View.INVISIBLE);
            getMessageCentre().setSellerOrderMessages(null);
            getMessageCentre().setSellerPayMessages(null);
            getMessageCentre().setSellerDeliveryMessages(null);
            getMessageCentre().setSellerRefundMessages(null);
            getMessageCentre().setSellerReturnMessages(null);
            getMessageCentre().setSellerServiceMessages(null);// 更新销售Tab
        }
        Intent i = new Intent(this,fragmentClass);
        // The parent's tab index goes to each child tab.
        i.putExtra("extra_tabbarIndex", tabbarIndex);
        if(!containsTabIntent(i)){
            addTabIntent(i);
        }
        return i;
    }

    public void onEventMainThread(LoginStateEvent event) {
        // A login state change recounts both badges.
        if (event != null) {
            refreshBadgeCounts();
        }
    }

    /**
     * Each badge shows the total number of its pending message lists; a total of 0 hides it but
     * keeps its space. E.g. 2 order + 1 pay + 0 service shows "3".
     */
    private void refreshBadgeCounts() {
        /** ================= ↓↓↓采购数字消息↓↓↓ ===================== */
        int buyWaitNum = 0;
        buyWaitNum += getMessageCentre().getBuyerOrderMessages().size();
        buyWaitNum += getMessageCentre().getBuyerPayMessages().size();
        buyWaitNum += getMessageCentre().getBuyerServiceMessages().size();// 采购服务
        tab1NumberText.setVisibility(buyWaitNum > 0 ? View.VISIBLE : View.INVISIBLE);
        tab1NumberText.setText(String.valueOf(buyWaitNum));

        /** ================= ↓↓↓销售数字消息↓↓↓ ===================== */
        int sellWaitNum = 0;
        sellWaitNum += getMessageCentre().getSellerOrderMessages().size();
        sellWaitNum += getMessageCentre().getSellerPayMessages().size();
        sellWaitNum += getMessageCentre().getSellerDeliveryMessages().size();
        sellWaitNum += getMessageCentre().getSellerRefundMessages().size();
        sellWaitNum += getMessageCentre().getSellerReturnMessages().size();
        sellWaitNum += getMessageCentre().getSellerServiceMessages().size();// 销售服务
        tab2NumberText.setVisibility(sellWaitNum > 0 ? View.VISIBLE : View.INVISIBLE);
        tab2NumberText.setText(String.valueOf(sellWaitNum));
    }
}

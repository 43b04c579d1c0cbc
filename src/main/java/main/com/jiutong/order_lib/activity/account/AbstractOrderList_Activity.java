package main.com.jiutong.order_lib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.CloseEvent;
import com.google.gson.Gson;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback.RequestInfo;
import com.bellatro.client.android.service.ServiceManager;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;
import main.com.jiutong.order_lib.adapter.OrderListAdapter;
import main.com.jiutong.order_lib.adapter.bean.EventTempEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderListEntity;
import main.com.jiutong.order_lib.adapter.bean.OrderListItemEntity;
import main.com.jiutong.order_lib.event.CartUpdateEvent;
import main.com.jiutong.order_lib.event.PaymentResultEvent;
import main.com.jiutong.order_lib.payment.OrderPayment;
import main.com.jiutong.order_lib.view.order.OrderActionViews.OrderListActionCallback;

/**
 * 【采购订单、销售订单】的全部、待付款、待发货、待收货、（已完成|退款/退货）等子Tab界面基类
 */
public abstract class AbstractOrderList_Activity extends AbstractListActivity implements OrderListAdapter.PaymentLauncher, OrderListActionCallback {

    /**
     * Shared by every sub-tab list of this screen, and swapped out only in onCreate.
     */
    private OrderListAdapter adapter;

    /**
     * Each getOrderList request asks for 20 orders per page.
     */
    private final int pageSize = 20;
    /**
     * 点击列表事件
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(AbstractOrderList_Activity.this,OrderDetailActivity.class);
            // The order ID is appended to "" so it travels as a String extra, not a number.
            intent.putExtra("order_key", adapter.getOrders().get(position).getOrderID()+"");
            intent.putExtra("buyer", adapter.buyerMode);
            intent.putExtra("tab_num",adapter.tabNum);
            startActivity(intent);
        }
    };
    @Override
    public void onOrderStatusChanged(ImResponse response, boolean flag) {//订单状态变更刷新更新数据
        if (response.isSuccess()) {
            loadData(true);
        } else {
            getActivityHelper().showErrorMessage(response, "刷新失败请重试");
        }
    }

    @Override
    public void onOrderActionFinished(ImResponse response, boolean flag) {

    }

    @Override
    protected View getDefaultEmptyView() {
        View defaultView;
        if (ServiceManager.isECommerceMode()) {
            defaultView = getLayoutInflater().inflate(R.layout.order_empty_layout, null, false);
            TextView tip = (TextView) defaultView.findViewById(R.id.text_hint);
            Button btn= (Button) defaultView.findViewById(R.id.btn_hint);
            // The button is hidden only when an app ID is set and this is the seller list (role
            // 1); otherwise it shows.
            if(App20Utils.getCurrentAppId() != 0 && getOrderRole()== 1){
                btn.setVisibility(View.GONE);
            }else{
                btn.setVisibility(View.VISIBLE);
            }
            tip.setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
            if (getOrderRole() == 0){
                btn.setText(R.string.text_my_order_empty_button);
            }else{
                btn.setText(R.string.text_bid);
            }
            // Role 0 posts CloseEvent(1) and any other role posts CloseEvent(5), then this screen
            // closes.
            defaultView.findViewById(R.id.btn_hint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOrderRole() == 0){
                        EventBus.getDefault().post(new CloseEvent(1));
                    }else {
                        EventBus.getDefault().post(new CloseEvent(5));
                    }
                    finish();
                }
            });
        } else {
            defaultView = super.getDefaultEmptyView();
        }
        return defaultView;
    }

    /**
     * Climbs at most three parent levels and returns the highest one found, or this activity if it
     * has no parent.
     */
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

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.order_empty_order_list_str);
    }

    @Override
    protected boolean isNeedScrollTopAtPrepareForLaunchData() {
        return false;
    }

    /**
     * 【子类必须实现如下两个方法】
     */
    public abstract int getOrderRole();
    public abstract int getOrderStatus();

    @Override
    public void loadData(final boolean clearAdapter) {
        prepareForLaunchData(clearAdapter);
        int s = getOrderStatus();
        // The seller list for status 4 asks the server for status 5; every other role and status
        // pair is sent unchanged. E.g. role 1, status 4 requests 5.
        if(getOrderRole() == 1 && getOrderStatus() == 4){
            s = 5;
        }
        getAppService().getOrderList(getOrderRole(), s, getPage(clearAdapter), pageSize, new ApiCallback() {
            public void handleResponse(ImResponse response, RequestInfo requestInfo) throws Exception {
                if (response.isSuccess()) {
                    OrderListEntity entity = null;
                    // When responseText is empty, entity stays null: the runnable only clears the
                    // list (if asked) and the load is reported as empty.
                    if (StringUtils.isNotEmpty(response.responseText)) {
                        entity = new Gson().fromJson(response.data.toString(), OrderListEntity.class);
                    }
                    // Set before posting, so the refresh below already sees the right mode.
                    adapter.buyerMode = getOrderRole() == 0;
                    // Adapter changes run later on mHandler, so the completion below may be
                    // reported before the items are in the adapter.
                    mHandler.post(new RefreshDataRunnable(clearAdapter, adapter, entity));
                    // Reports "no data" when nothing was parsed or the returned page is empty.
                    notifyLaunchDataCompleted(clearAdapter, entity != null ? entity.getData().isEmpty() : true);
                } else {
                    notifyLaunchDataCompleted(clearAdapter, true);
                    getActivityHelper().showErrorMessage(response, "刷新失败请重试");
                }
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object emObject,RequestInfo requestInfo) throws Exception {
                handleResponse((ImResponse) emObject, requestInfo);
            }
        });
    }

    /**
     * Static, so it holds the adapter and data but not the activity.
     */
    private static class RefreshDataRunnable implements Runnable {

        private boolean clearFirst;
        private OrderListAdapter adapter;
        private OrderListEntity entity;

        public RefreshDataRunnable(boolean clearFirst, OrderListAdapter adapter, OrderListEntity entity) {
            this.clearFirst = clearFirst;
            this.adapter = adapter;
            this.entity = entity;
        }

        @Override
        public void run() {
            // Clears the list first on a full reload; otherwise the new page is appended after the
            // existing items.
            if (clearFirst) {
                adapter.clearItems();
            }
            if (entity != null) {
                adapter.addItems(entity.getData());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the list view is looked up only after it.
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);
        adapter = new OrderListAdapter(getMainActivity(), getListView(),
                getOrderStatus() > 4 ? 0 : getOrderStatus(), this);
        adapter.setPaymentLauncher(this);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);
    }

    private OrderPayment resultHandler;
    @Override
    public void onPaymentCreated(OrderPayment payment) {
        // A null payment is ignored, so the last payment created stays the result handler.
        if (payment != null) {
            resultHandler = payment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result reaches the last payment, whatever the request code, before the
        // adapter's action helper sees it.
        if (resultHandler != null) {
            resultHandler.handlePayResult(data);
        }
        if (adapter != null && adapter.actionHelper != null) {
            adapter.actionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 接受EventBus通知
     * @param event 事件对象
     */
    public void onEventMainThread(EventTempEntity event){
        if (event != null && StringUtils.isNotEmpty(event.toastMessage)){
            getActivityHelper().showToast(event.toastMessage);
        }
    }

    /**
     * 接受EventBus通知
     * @param event 事件对象
     */
    public void onEventMainThread(CartUpdateEvent event){
        // Only scope 1 with type 1 reloads the list; other cart updates are ignored.
        if (event != null && event.scope == 1 && event.type == 1){
            // 刷新订单列表
            postRefresh();
        }
    }

    /**
     * 接受EventBus通知
     * @param event 事件对象
     */
    public void onEventMainThread(PaymentResultEvent event){
        // Payment results are dropped until onPaymentCreated has stored a payment.
        if(event != null && resultHandler != null){
            resultHandler.handlePayResult(event.result);
        }
    }
}

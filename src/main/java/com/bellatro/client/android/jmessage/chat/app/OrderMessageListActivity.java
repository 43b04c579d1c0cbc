/*
 * Lists order messages in an OrderMessageAdapter and opens the order detail screen for a tapped
 * item. loadData creates a one-shot callback that parses the response into its own item list and
 * then posts itself to mHandler. Its run() clears the adapter on a refresh, appends the items and
 * reports completion. finish() goes back to ChatListActivity when getPACN() returns null, and
 * detaches the service callback.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.OrderMessageAdapter;
import com.bellatro.client.android.adapterbean.BuySalesOrderMessageAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.UnreadCountChangedEvent;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;

public class OrderMessageListActivity extends AbstractListActivity {

    private OrderMessageAdapter adapter;
    private boolean refreshing;

    @Override
    public void finish() {
        // When getPACN() returns null, ChatListActivity is started with CLEAR_TOP before this
        // screen closes.
        if (getPACN() == null) {
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Clears the app service's callback before finishing.
        getAppService().setServiceCallback((ServiceCallback)null);
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_no_more_chat_messages);
    }

    @Override
    public void loadData(boolean refresh) {
        // Kept in a field that the callback reads later; a newer loadData call overwrites it, and
        // an earlier callback still pending then uses the new value.
        refreshing = refresh;
        prepareForLaunchData(refreshing);
        getAppService().loadOrderMessages(new ApiCallback() {

            final ArrayList<BuySalesOrderMessageAdapterBean> items = new ArrayList<>();

            public void handleResponse(ImResponse response, ServiceCallback.RequestInfo info) throws Exception {
                // Each response replaces the items. A failed response still posts run() with no
                // items, so a refresh then empties the list.
                items.clear();
                if (response.isSuccess()) {
                    items.addAll(BuySalesOrderMessageAdapterBean.parseList(response.data));
                } else {
                    getActivityHelper().showResponseError(response, R.string.text_load_failure);
                }
                // Unread counts are refreshed only on a refresh, and only while the message centre
                // still reports order messages.
                if (refreshing && (getMessageCentre().getOrderMessageCount() > 0)) {
                    EventBus.getDefault().post(new UnreadCountChangedEvent());
                }
                // The adapter is updated in run(), posted through mHandler, rather than inside the
                // service callback.
                mHandler.post(this);
            }

            @Override
            public void onError(final Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.RequestInfo info) throws Exception {
                handleResponse((ImResponse) result, info);
            }

            @Override
            public void run() {
                if (refreshing) {
                    adapter.clearItems();
                }
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
                notifyLaunchDataCompleted(refreshing, true);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list layout is set before super.onCreate, so the base list activity runs with this
        // content view already in place.
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleText.setText(R.string.jmessage_chat_text_order_message);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE); // 不要显示右侧部分

        adapter = new OrderMessageAdapter(this, getListView());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Object itemObject = parent.getItemAtPosition(position);
            if ((itemObject != null) && (itemObject instanceof BuySalesOrderMessageAdapterBean)) {
                final BuySalesOrderMessageAdapterBean adapterBean = (BuySalesOrderMessageAdapterBean) itemObject;

                Intent intentOrderDetail = new Intent(OrderMessageListActivity.this, OrderDetailActivity.class);
                intentOrderDetail.putExtra("order_key", String.valueOf(adapterBean.mOrderId));
                // Message types 11, 13, 15 and 17 open the order as the buyer; any other type, for
                // example 12, passes false.
                intentOrderDetail.putExtra("buyer", (adapterBean.mMsgType == 11) || (adapterBean.mMsgType == 13) || (adapterBean.mMsgType == 15)
                        || (adapterBean.mMsgType == 17));
                startActivity(intentOrderDetail);
            }
        }
    };

}

/*
 * Runs the my-orders screens against the server, with orders created in each test. The parent
 * screen holds a buyer group and a seller group, and each group holds status tab activities. child
 * waits until a group's LocalActivityManager has started the requested activity and then returns
 * it. Every check uses await, so it waits until the server's reply is shown. The first test covers
 * the seller badge, a row awaiting payment, confirming receipt and opening a sale's detail; the
 * second covers the empty text and a refused reload.
 */
package main.com.jiutong.order_lib.activity.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;

import com.quadavik.Harness;
import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;
import main.com.jiutong.order_lib.activity.order.OrderListAll_Activity;
import main.com.jiutong.order_lib.activity.order.OrderListWaitGet_Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** My orders (buyer/seller groups, status tabs, badges), an order list tab and its row actions. */
public class MyOrdersTest extends OrderTestBase {

    /**
     * Looks up the child by its class name as the LocalActivityManager id and waits until it
     * exists, because a group may start its children after the test already holds the group.
     */
    private static <T extends Activity> T child(ActivityGroup group, Class<T> cls) throws Exception {
        await(() -> group.getLocalActivityManager().getActivity(cls.getName()) != null);
        return cls.cast(group.getLocalActivityManager().getActivity(cls.getName()));
    }

    @Test
    public void buyerAndSellerTabsListTheirOrders() throws Exception {
        order(1, 1);
        order(2, 3);
        // Orders 1 and 2 have 10001 as buyer, in status 1 and status 3. Order 3 swaps buyer and
        // seller, so it shows on the seller side.
        order(3, 1).put("buyerUid", 10002).put("sellerUid", 10001);
        // The buyer of my order 3 pays it: the seller tab's badge counts the order message the server sends me.
        Harness.call(server, 10002, "payOrders", new JSONObject().put("orderIDs", new JSONArray().put(3))
                .put("payResult", "resultStatus={9000}"));
        // mainTab(5) gives the tab whose me_orders view opens the parent.
        Activity me = mainTab(5);
        TabParentOrderList_Activity parent = tap(me, me.findViewById(R.id.me_orders), TabParentOrderList_Activity.class);
        await(() -> shown(parent.findViewById(R.id.text_tabbar2_number)));
        assertEquals("1", text(parent, R.id.text_tabbar2_number));

        OrderListAll_Activity all = child(child(parent, TabOrderBuyer_Activity.class), OrderListAll_Activity.class);
        // Both of 10001's orders are listed. Row 1 is the status-1 order, awaiting payment and
        // offering 付款.
        await(() -> count(all, R.id.list) == 2);
        View row = adapter(all, R.id.list).getView(1, null, null);
        assertEquals("示例服装厂", text(row, R.id.order_text_store_title));
        assertEquals("等待买家付款", text(row, R.id.order_text_status_subtitle));
        assertEquals("￥110.00", text(row, R.id.order_text_moneys));
        // 共2件商品 counts the item's quantity of 2, not the single item line.
        assertEquals("共2件商品", text(row, R.id.order_text_nums));
        assertEquals("付款", text(row, R.id.order_btn_other));

        TabOrderBuyer_Activity buyer = child(parent, TabOrderBuyer_Activity.class);
        // tab4 of the buyer group is the wait-get list, which holds only order 2 (status 3).
        buyer.findViewById(R.id.tab4).performClick();
        OrderListWaitGet_Activity waitGet = child(buyer, OrderListWaitGet_Activity.class);
        await(() -> count(waitGet, R.id.list) == 1);
        View received = adapter(waitGet, R.id.list).getView(0, null, null);
        assertEquals("确认收货", text(received, R.id.order_btn_other));
        // Confirming receipt moves order 2 to status 4 and removes it from the list.
        received.findViewById(R.id.order_btn_other).performClick();
        await(() -> count(waitGet, R.id.list) == 0);
        assertEquals(4, row("orders", "id", 2).getInt("status"));

        // Switching to the seller tab hides the badge.
        parent.findViewById(R.id.tab2).performClick();
        assertFalse(shown(parent.findViewById(R.id.text_tabbar2_number)));
        OrderListAll_Activity sales = child(child(parent, TabOrderSeller_Activity.class), OrderListAll_Activity.class);
        await(() -> count(sales, R.id.list) == 1);
        View sale = adapter(sales, R.id.list).getView(0, null, null);
        assertEquals("确认发货", text(sale, R.id.order_btn_other));
        // The detail is started through the parent, so nextStarted reads the parent's shadow. The
        // order id is passed as a string, with buyer set to false.
        sales.getListView().performItemClick(sale, 0, 0);
        Intent detail = nextStarted(parent);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("order_key"));
        assertFalse(detail.getBooleanExtra("buyer", true));
    }

    @Test
    public void emptyListAndRefusedReply() throws Exception {
        // status_key 0 opens the buyer group on its all-orders tab.
        TabOrderBuyer_Activity buyer = open(TabOrderBuyer_Activity.class, new Intent().putExtra("status_key", 0));
        OrderListAll_Activity all = child(buyer, OrderListAll_Activity.class);
        await(() -> showsText(all.getWindow().getDecorView(), all.getString(R.string.text_my_order_empty)));
        // With the first session row removed, the next load is refused and shows 请先登录.
        server.table("sessions").remove(0);
        all.loadData(true);
        await(() -> "请先登录".equals(toast()));
    }
}

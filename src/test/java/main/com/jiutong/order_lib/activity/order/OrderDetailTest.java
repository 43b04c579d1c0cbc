/*
 * Checks OrderDetailActivity for buyer and seller actions on order 1, plus the seller's price
 * change with the pay password. Payment goes through the Alipay PayTask, whose result each test
 * sets itself. The result is cleared after every test, so later tests see an unfinished payment.
 */
package main.com.jiutong.order_lib.activity.order;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.bellatro.client.android.service.ServiceManager;
import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Detail, pay, remind, confirm receipt, delete, change price. */
public class OrderDetailTest extends OrderTestBase {

    @After
    public void unpaid() {
        PayTask.setResult(null);
    }

    private OrderDetailActivity detail(boolean buyer) throws Exception {
        OrderDetailActivity a = open(OrderDetailActivity.class, new Intent().putExtra("order_key", "1").putExtra("buyer", buyer));
        // A filled order id text is taken as the sign that the detail has loaded.
        await(() -> a.orderIdText.getText().length() > 0);
        return a;
    }

    private void statusBecomes(OrderDetailActivity a, int status, String title) throws Exception {
        // Waits for the status title to change, then confirms the server row reached the matching
        // status.
        await(() -> title.equals(a.becauseTitle.getText().toString()));
        assertEquals(status, row("orders", "id", 1).getInt("status"));
    }

    @Test
    public void detailShowsTheOrderAndRemindsTheSeller() throws Exception {
        // areaID 201 is shown as a province and a city ahead of the street detail.
        order(1, 2).put("recepient", new JSONObject().put("name", "张伟").put("mobile", "13800000000").put("areaID", 201)
                .put("detail", "文三路1号")).put("memo", "尽快发货");
        OrderDetailActivity a = detail(true);
        assertEquals("订单已支付，等待卖家发货", a.becauseTitle.getText().toString());
        assertEquals("收货人:张伟  13800000000", a.accountName.getText().toString());
        assertEquals("浙江省 杭州市 文三路1号", a.accountAddress.getText().toString());
        assertEquals("订单号:00000001", a.orderIdText.getText().toString());
        assertEquals("留言:尽快发货", a.leaveMessage.getText().toString());
        assertEquals("￥110.00", a.countMoney.getText().toString());
        assertEquals(1, count(a, R.id.list));
        assertTrue(shown(a.refundOrderButton));
        // For a paid order the buyer's main button reminds the seller; a press raises remindCount
        // on the server to 1.
        assertEquals("提醒发货", a.payButton.getText().toString());
        a.payButton.performClick();
        await(() -> row("orders", "id", 1).optInt("remindCount") == 1);
    }

    @Test
    public void payingMakesTheOrderPaidOnlyWhenAlipaySaysSo() throws Exception {
        order(1, 1);
        OrderDetailActivity a = detail(true);
        // With no result set, PayTask reports an unfinished payment and the status stays 1; only
        // after the result string below is set does the same press make the order paid.
        a.payButton.performClick();
        await(() -> "支付未完成".equals(toast()));
        assertEquals(1, row("orders", "id", 1).getInt("status"));
        PayTask.setResult("resultStatus={9000};memo={};result={}");
        a.payButton.performClick();
        statusBecomes(a, 2, "订单已支付，等待卖家发货");
    }

    @Test
    public void confirmReceiptThenDelete() throws Exception {
        order(1, 3);
        OrderDetailActivity a = detail(true);
        assertEquals("确认收货", a.payButton.getText().toString());
        a.payButton.performClick();
        statusBecomes(a, 4, "交易成功");
        // Confirming receipt moves the order to 4 and pays the 110 into the seller's wallet, uid
        // 10002; deleting then only flags buyerDeleted.
        assertEquals(110, row("wallets", "uid", 10002).getDouble("balance"), 0.001);
        assertTrue(shown(a.delOrderButton));
        a.delOrderButton.performClick();
        await(() -> row("orders", "id", 1).optBoolean("buyerDeleted"));
    }

    @Test
    public void sellerChangesThePriceWithThePayPassword() throws Exception {
        order(1, 1);
        server.put("wallets", new JSONObject().put("uid", 10002).put("payPassword", "123456"));
        signIn(10002);
        assertFalse(ServiceManager.getInstance().getCurrentUser().hasPassword); // known only once the server is asked
        UpdateOrderPriceActivity a = open(UpdateOrderPriceActivity.class,
                new Intent().putExtra("order_key", "1").putExtra("buyer", false));
        await(() -> text(a, R.id.txt_count_money).length() > 0);
        EditText money = (EditText) a.findViewById(R.id.input_money);
        // The checks come in order: empty amount, then an amount below the postage; 5 is refused,
        // while 80 passes and opens the password dialog.
        click(a, R.id.submit);
        await(() -> toast() != null);
        assertEquals("请填写订单金额", toast());
        money.setText("5");
        click(a, R.id.submit);
        assertEquals("订单金额不能低于邮费", toast());
        money.setText("80");
        click(a, R.id.submit);
        EditText pw = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.passwordInputView);
        // The wrong password toasts an error and leaves the dialog usable; the right one applies
        // the price and the screen then shows the new total.
        pw.setText("000000");
        await(() -> "支付密码错误".equals(toast()));
        pw.setText("123456");
        await(() -> "改价成功".equals(toast()));
        assertEquals(80, row("orders", "id", 1).getDouble("actualPayment"), 0.001);
        await(() -> text(a, R.id.txt_count_money).equals("￥80.00"));
    }
}

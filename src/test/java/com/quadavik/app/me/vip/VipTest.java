/*
 * Seeds two VIP offers, then checks the offers list in VipInfoActivity and the payment flow in
 * VipPayInfoActivity against the server. pay() builds a DeadLinePriceBean from the server's record
 * for a given month count, so the pay screen shows the price and discount the server holds.
 * Payment outcomes come from the result set on PayTask and from the WeChat API's installed flag,
 * both reset after each test. Membership is checked on the server record and on the current user.
 */
package com.quadavik.app.me.vip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.quadavik.AddContacts2Activity;
import com.quadavik.R;
import com.quadavik.SettingsTestCase;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.SettingsRoutes;

/** VIP offers from the server (Me → 高级会员), and paying for one (membership only after the provider's paid notice). */
public class VipTest extends SettingsTestCase {

    @Override
    protected void seed(JSONObject store) throws Exception {
        // The 1-month offer costs 30 with no discount; the 12-month offer costs 300 with 60 off
        // and is marked hot.
        store.put("vipPrices", new JSONArray()
                .put(new JSONObject().put("month", 1).put("price", 30).put("discount", 0).put("hot", 0).put("desc", "1个月高级会员"))
                .put(new JSONObject().put("month", 12).put("price", 300).put("discount", 60).put("hot", 1).put("desc", "12个月高级会员")));
    }

    @After
    public void unpaid() {
        PayTask.setResult(null);
        wechat().installed = false;
    }

    private static WXAPIFactory.Api wechat() {
        return (WXAPIFactory.Api) WeiXin.getInstance(RuntimeEnvironment.getApplication()).iwxapi;
    }

    private VipPayInfoActivity pay(int month) throws Exception {
        // The bean is built from the server's own record for that month, so the screen and the
        // server share one price.
        return open(VipPayInfoActivity.class, new Intent().putExtra("extra_deadLinePricePayBean",
                new DeadLinePriceBean(server.find("vipPrices", "month", month))));
    }

    @Test
    public void offersComeFromTheServer() throws Exception {
        // Tab 5 holds the me_vip entry that opens the offers.
        Activity me = mainTab(5);
        VipInfoActivity a = tap(me, me.findViewById(R.id.me_vip), VipInfoActivity.class);
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.pay_layout);
        // Both offers become rows; the 12-month offer, seeded second and marked hot, is row 0.
        assertEquals(2, rows.getChildCount());
        View year = rows.getChildAt(0);
        assertEquals("12个月高级会员", ((android.widget.TextView) year.findViewById(R.id.text_label)).getText().toString());
        assertEquals("￥300.0元", ((android.widget.TextView) year.findViewById(R.id.text_discount_pay)).getText().toString());
        // The full price is price plus discount, 300 + 60 = 360, shown as ￥360.0元; the 1-month row
        // has discount 0 and hides text_pay.
        assertEquals("￥360.0元", ((android.widget.TextView) year.findViewById(R.id.text_pay)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.text_pay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView).getVisibility());

        // Tapping the row passes the 12-month bean on to the pay screen.
        year.findViewById(R.id.item).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VipPayInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, ((DeadLinePriceBean) next.getParcelableExtra("extra_deadLinePricePayBean")).month);
        a.findViewById(R.id.invite_button).performClick();
        assertEquals(AddContacts2Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayAnswersUnpaidSoTheMembershipStays() throws Exception {
        VipPayInfoActivity a = pay(12);
        assertEquals("支付金额：￥300.0", text(a, R.id.text_pay));
        assertEquals("已优惠：60.0元", text(a, R.id.text_discount_pay));
        a.findViewById(R.id.button_pay).performClick();
        idle();
        // With PayTask's null result the screen still finishes, the order stays unpaid with order
        // info starting out_trade_no="vip<id>", and member stays 0.
        assertTrue(a.isFinishing());
        JSONObject order = server.select("vipOrders", null).get(0);
        assertFalse(order.getBoolean("paid"));
        assertTrue(PayTask.lastOrderInfo.startsWith("out_trade_no=\"vip" + order.get("id") + "\""));
        assertEquals(0, me().getInt("member"));
        assertFalse(service.getCurrentUser().isVipMember());
    }

    @Test
    public void paidResultAndTheServersNoticeMakeAMember() throws Exception {
        // A success result alone is not enough; membership is checked only after notifyPaid posts
        // the paid notice for the vip-prefixed order id.
        PayTask.setResult("resultStatus={9000};memo={};result={success=\"true\"}");
        VipPayInfoActivity a = pay(1);
        a.findViewById(R.id.button_pay).performClick();
        serviceQueue();
        SettingsRoutes.notifyPaid(server, "vip" + server.select("vipOrders", null).get(0).get("id"));
        idle();
        assertTrue(a.isFinishing());
        assertTrue(service.getCurrentUser().isVipMember());
        // The 1-month offer leaves 30 remaining days.
        assertEquals(30, service.getCurrentUser().memRemainDay);
    }

    @Test
    public void wechatPaySendsTheServersOrder() throws Exception {
        wechat().installed = true;
        VipPayInfoActivity a = pay(1);
        a.findViewById(R.id.pay_way_wechat).performClick();
        // Choosing WeChat unchecks the Alipay radio button.
        assertFalse(((android.widget.RadioButton) a.findViewById(R.id.radio_alipay)).isChecked());
        a.findViewById(R.id.button_pay).performClick();
        idle();
        PayReq req = (PayReq) wechat().requests.get(wechat().requests.size() - 1);
        // The WeChat pay request's prepayId is the server order id with the vip prefix, and the
        // order records payWay 1; with no paid notice, member stays 0.
        assertEquals("vip" + server.select("vipOrders", null).get(0).get("id"), req.prepayId);
        assertEquals(1, server.select("vipOrders", null).get(0).getInt("payWay"));
        assertEquals(0, me().getInt("member"));
    }

    @Test
    public void errorPaths() throws Exception {
        VipPayInfoActivity a = pay(1);
        a.findViewById(R.id.pay_way_wechat).performClick();
        a.findViewById(R.id.button_pay).performClick();
        idle();
        // With WeChat not installed, paying only shows a toast and creates no order.
        assertEquals("未安装微信，无法使用微信支付", toast());
        assertTrue(server.select("vipOrders", null).isEmpty());

        // Emptying the offers after the screen has opened makes the server refuse the month, which
        // the screen reports with its own toast.
        server.store.put("vipPrices", new JSONArray());
        a.findViewById(R.id.pay_way_alipay).performClick();
        a.findViewById(R.id.button_pay).performClick();
        idle();
        assertEquals("没有该会员套餐", toast());

        // With the server stopped, the offers screen shows the network toast and keeps the list
        // hidden.
        server.stop();
        VipInfoActivity offers = open(VipInfoActivity.class, new Intent());
        assertEquals("网络连接失败，请检查网络", toast());
        assertEquals(View.GONE, offers.findViewById(R.id.scrollView).getVisibility());
    }
}

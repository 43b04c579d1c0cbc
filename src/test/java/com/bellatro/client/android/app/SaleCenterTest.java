/*
 * Seeds four orders of the seller, uid 10002 (two in state 1, one in state 2, one in state 4),
 * plus a wallet, then opens Me → the sales center as that seller.
 */
package com.bellatro.client.android.app;

import static org.junit.Assert.*;

import android.app.Activity;

import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Seller sales center: balance, finished orders and sales, a badge per state, the pay password prompt. */
public class SaleCenterTest extends OrderTestBase {

    @Test
    public void summaryAndBadgesOfTheSellersOrders() throws Exception {
        order(1, 1);
        order(2, 1);
        order(3, 2);
        order(4, 4);
        server.put("wallets", new JSONObject().put("uid", 10002).put("balance", 1234.5));
        signIn(10002);
        Activity me = mainTab(5);
        SaleCenterActivity a = tap(me, me.findViewById(R.id.me_sale_center), SaleCenterActivity.class);
        // The figures load asynchronously; a shown success count marks the end of the load.
        await(() -> text(a, R.id.text_success_order).length() > 0);
        // The balance 1234.5 is shown with grouping and two decimals.
        assertEquals("1,234.50", text(a, R.id.text_wallet_money));
        assertEquals("1", text(a, R.id.text_success_order));
        assertEquals("110.00", text(a, R.id.text_sell_money));
        // The two orders in state 1 give the wait-pay badge of 2.
        assertEquals("2", text(a, R.id.text_wait_pay_red_pointer));
        assertTrue(shown(a.findViewById(R.id.text_wait_send_cargo_pointer)));
        assertFalse(shown(a.findViewById(R.id.text_wait_receive_cargo_pointer)));
        // The pay password prompt opens by itself, and confirming it starts PasswordActivity.
        assertEquals(a.getString(R.string.setting_password_hint), dialogMessage());
        confirm();
        assertEquals(PasswordActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }
}

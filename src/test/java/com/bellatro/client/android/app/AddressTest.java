/*
 * Runs the delivery address screens against the stub server. openList seeds one address of uid
 * 10001 in area 201 and opens the list either directly, as the order form does, or through the Me
 * tab. A pick is seen as a SelectAddressEvent posted on EventBus. Adding, editing and deleting are
 * checked both in the list and in the server's addresses table, and the form's checks and a
 * stopped server come last.
 */
package com.bellatro.client.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.event.SelectAddressEvent;

import org.json.JSONObject;
import org.junit.Test;

/** Delivery addresses: list, pick, and from Me manage: add, edit, delete. */
public class AddressTest extends OrderTestBase {
    /**
     * Set by onEvent; holds the last event delivered while the test is registered.
     */
    SelectAddressEvent picked;

    public void onEvent(SelectAddressEvent e) {
        picked = e;
    }

    /** The list as the order form opens it (rows pick), or from Me → 收货地址 (rows don't pick). */
    private OrderRecepientListActivity openList(boolean fromMe) throws Exception {
        // Area 201 is read back twice: in the picked event, and as the area the form stores for
        // "浙江省 杭州市".
        server.put("addresses", new JSONObject().put("id", 1).put("uid", 10001).put("name", "张伟").put("phone", "13800000000")
                .put("area", 201).put("address", "文三路1号").put("postcode", "310000"));
        Activity me = fromMe ? mainTab(5) : null;
        OrderRecepientListActivity a = fromMe ? tap(me, me.findViewById(R.id.me_address), OrderRecepientListActivity.class)
                : open(OrderRecepientListActivity.class, new Intent());
        // The list loads asynchronously, so callers get it only once its one row is there.
        await(() -> count(a, R.id.address_lv) == 1);
        return a;
    }

    private View row(OrderRecepientListActivity a) {
        return adapter(a, R.id.address_lv).getView(0, null, null);
    }

    @Test
    public void tapPicksTheAddressForTheOrder() throws Exception {
        OrderRecepientListActivity a = openList(false);
        // Registered only around the click, so only the pick is caught and the test object does
        // not stay subscribed.
        EventBus.getDefault().register(this);
        row(a).performClick();
        EventBus.getDefault().unregister(this);
        // In pick mode a row tap closes the list; opened from Me, the same tap leaves it open.
        assertTrue(a.isFinishing());
        assertEquals("张伟", picked.recepient.name);
        assertEquals(201, picked.recepient.areaID);
    }

    @Test
    public void addThenEditThenDelete() throws Exception {
        OrderRecepientListActivity a = openList(true);
        row(a).performClick();
        assertFalse(a.isFinishing());
        click(a, R.id.add_new_address_btn);
        Intent add = nextStarted(a);
        AddNewAddressActivity form = open(AddNewAddressActivity.class, add);
        ((EditText) form.findViewById(R.id.name_et)).setText("李娜");
        ((EditText) form.findViewById(R.id.phone_et)).setText("13900000000");
        click(form, R.id.area_et);
        // Item 1 and then item 0 of the area picker give "浙江省 杭州市", which is saved as area 201.
        chooseItem(1);
        chooseItem(0);
        assertEquals("浙江省 杭州市", text(form, R.id.area_et));
        ((EditText) form.findViewById(R.id.address_et)).setText("人民路2号");
        click(form, R.id.button_ok);
        await(form::isFinishing);
        assertEquals(201, row("addresses", "name", "李娜").getInt("area"));
        // The list reloads on the add form's RESULT_OK, which the test hands over itself; only
        // then does a second row appear.
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        await(() -> count(a, R.id.address_lv) == 2);

        row(a).findViewById(R.id.image_edit_address).performClick();
        AddNewAddressActivity edit = open(AddNewAddressActivity.class, nextStarted(a));
        // Row 0 is still the seeded address, so the edit form opens filled with its phone.
        assertEquals("13800000000", text(edit, R.id.phone_et));
        ((EditText) edit.findViewById(R.id.address_et)).setText("文三路9号");
        click(edit, R.id.button_ok);
        await(edit::isFinishing);
        assertEquals("文三路9号", row("addresses", "id", 1).getString("address"));

        // A long press followed by the confirm deletes address 1 from both the list and the
        // server, and toasts 删除成功.
        row(a).performLongClick();
        confirm();
        await(() -> count(a, R.id.address_lv) == 1);
        assertNull(row("addresses", "id", 1));
        assertEquals("删除成功", toast());
    }

    @Test
    public void formChecksAndNetworkError() throws Exception {
        AddNewAddressActivity form = open(AddNewAddressActivity.class, new Intent());
        // The form checks the name before the phone, so each missing field gives its own toast in
        // that order.
        click(form, R.id.button_ok);
        assertEquals("请输入收货人姓名", toast());
        ((EditText) form.findViewById(R.id.name_et)).setText("李娜");
        click(form, R.id.button_ok);
        assertEquals("请输入正确的手机号", toast());
        // With the server down, the list shows the network error toast and stays empty.
        server.stop();
        OrderRecepientListActivity a = open(OrderRecepientListActivity.class, new Intent());
        await(() -> a.getString(R.string.text_network_error).equals(toast()));
        assertEquals(0, count(a, R.id.address_lv));
    }
}

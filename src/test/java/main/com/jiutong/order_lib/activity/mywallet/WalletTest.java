/*
 * Covers the wallet screen and setting or changing the pay password. On the first visit to the
 * wallet with no pay password, the user passes through PasswordActivity. Once a password is typed
 * there, that screen finishes and starts MyWalletActivity. Password entry is driven by setting the
 * whole text of the input view at once.
 */
package main.com.jiutong.order_lib.activity.mywallet;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.adapter.bean.DealRecordAdapterBean;

import org.json.JSONObject;
import org.junit.Test;

/** Wallet (Me → 我的钱包, a pay password set first), pay password. */
public class WalletTest extends OrderTestBase {

    @Test
    public void walletShowsBalanceAndDealRecords() throws Exception {
        server.put("wallets", new JSONObject().put("uid", 10001).put("balance", 88.5));
        server.put("dealRecords", new JSONObject().put("uid", 10001).put("name", "订单收入").put("desc", "00000001")
                .put("charge", 20).put("date", "2024-05-01 10:00"));
        Activity me = mainTab(5);
        // No pay password is set, so the wallet entry opens PasswordActivity flagged as the first
        // setup reached from the wallet.
        PasswordActivity first = tap(me, me.findViewById(R.id.me_wallet), PasswordActivity.class);
        assertTrue(first.getIntent().getBooleanExtra("extra_first_setting_password_click_wallet", false));
        type(first, "123456");
        await(first::isFinishing);
        // After this setup it forwards to the wallet instead of only returning, so the next
        // started intent names MyWalletActivity.
        Intent wallet = nextStarted(first);
        assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
        MyWalletActivity w = open(MyWalletActivity.class, wallet);
        // Both the balance and the list must load; one deal record yields two list items, item 0
        // showing the date part of its timestamp and item 1 its signed charge with two decimals.
        await(() -> count(w, R.id.list) >= 2 && text(w, R.id.yu_e_tv).length() > 0);
        assertEquals("88.50元", text(w, R.id.yu_e_tv));
        assertEquals(2, count(w, R.id.list));
        assertEquals("2024-05-01", ((DealRecordAdapterBean) adapter(w, R.id.list).getItem(0)).mShowRecordDate);
        assertEquals("+20.00", ((DealRecordAdapterBean) adapter(w, R.id.list).getItem(1)).mShowRecordCharge.toString());
    }

    private PasswordActivity password(boolean edit) throws Exception {
        return open(PasswordActivity.class, new Intent().putExtra("is_edit", edit));
    }

    private void type(PasswordActivity p, String pw) {
        ((EditText) p.findViewById(R.id.passwordInputView)).setText(pw);
    }

    @Test
    public void setPayPasswordStoresItAndReturnsSuccess() throws Exception {
        PasswordActivity p = password(false);
        type(p, "123456");
        await(p::isFinishing);
        // Setting mode (is_edit false) takes a single entry, stores it, and finishes with
        // RESULT_OK and a success flag.
        assertEquals("123456", row("wallets", "uid", 10001).getString("payPassword"));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("setting_pwd_is_success", false));
    }

    @Test
    public void changePayPasswordChecksTheOldOneThenTakesTheNewOneTwice() throws Exception {
        server.put("wallets", new JSONObject().put("uid", 10001).put("payPassword", "111111"));
        PasswordActivity p = password(true);
        // Edit mode first checks the old password against the server; a wrong one only shows an
        // error toast.
        type(p, "000000");
        await(() -> toast() != null);
        assertEquals("支付密码错误", toast());
        type(p, "111111");
        // After the old password matches, the title switches to the new-password prompt and then
        // to the repeat prompt; the second matching entry is saved.
        await(() -> text(p, R.id.password_title_tv).equals(p.getString(R.string.setting_password_desc)));
        type(p, "222222");
        assertEquals(p.getString(R.string.setting_password_again_desc), text(p, R.id.password_title_tv));
        type(p, "222222");
        await(p::isFinishing);
        assertEquals("222222", row("wallets", "uid", 10001).getString("payPassword"));
    }
}

/*
 * Exercises withdrawal from the wallet. Each test starts with a balance of 100 and one card for
 * uid 10001, reaches ExportCashActivity through Me and the wallet, and waits until the balance
 * text is filled. The card is chosen through MyBankActivity in pick mode, whose result intent is
 * fed back to the form.
 */
package main.com.jiutong.order_lib.activity.exportcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.activity.bank.MyBankActivity;
import main.com.jiutong.order_lib.activity.mywallet.MyWalletActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Withdraw to a bank card (Me → 我的钱包 → 提现). */
public class ExportCashTest extends OrderTestBase {
    ExportCashActivity a;

    @Before
    public void openWithBalance() throws Exception {
        server.put("wallets", new JSONObject().put("uid", 10001).put("balance", 100));
        server.put("bankCards", new JSONObject().put("id", 5).put("uid", 10001).put("bankTitle", "工商银行")
                .put("cardNo", "6222000011112222"));
        service.getCurrentUser().setHasPassword(true);
        Activity me = mainTab(5);
        MyWalletActivity wallet = tap(me, me.findViewById(R.id.me_wallet), MyWalletActivity.class);
        a = tap(wallet, wallet.findViewById(R.id.tx_ll), ExportCashActivity.class);
        // The balance must be loaded first, because the amount checks compare against it.
        await(() -> text(a, R.id.yue_tv).length() > 0);
    }

    private void amount(String s) {
        ((EditText) a.findViewById(R.id.export_cash_et)).setText(s);
    }

    private void pickCard() throws Exception {
        click(a, R.id.to_bank_card_et);
        Intent pick = nextStarted(a);
        // The form asks the card list for pick mode with types 1; a missing extra would read as 0,
        // which is list mode.
        assertEquals(1, pick.getIntExtra("types", 0));
        MyBankActivity cards = open(MyBankActivity.class, pick);
        await(() -> count(cards, R.id.bank_card_lv) == 1);
        adapter(cards, R.id.bank_card_lv).getView(0, null, null).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
    }

    @Test
    public void withdrawTakesTheAmountFromTheWallet() throws Exception {
        assertEquals("余额 100.00元", text(a, R.id.yue_tv));
        pickCard();
        // The chosen card shows as its bank title plus the last four digits of the card number:
        // 6222000011112222 gives 2222.
        assertEquals("工商银行(2222)", text(a, R.id.to_bank_card_et));
        amount("30");
        click(a, R.id.export_cash_btn);
        await(a::isFinishing);
        // Withdrawing 30 from 100 leaves 70, and a deal record is written with the negative charge
        // -30.
        assertEquals(70, row("wallets", "uid", 10001).getDouble("balance"), 0.001);
        assertEquals(-30, row("dealRecords", "uid", 10001).getDouble("charge"), 0.001);
    }

    @Test
    public void amountChecks() throws Exception {
        // The checks fire in order: card, empty amount, amount not above zero, amount above
        // balance; 100.5 exceeds 100, so nothing is deducted.
        click(a, R.id.export_cash_btn);
        assertEquals(a.getString(R.string.please_choose_bank_card), toast());
        pickCard();
        click(a, R.id.export_cash_btn);
        assertEquals(a.getString(R.string.please_input_cash), toast());
        amount("0");
        click(a, R.id.export_cash_btn);
        assertEquals(a.getString(R.string.please_input_more_zero), toast());
        amount("100.5");
        click(a, R.id.export_cash_btn);
        assertEquals(a.getString(R.string.please_input_less_yue), toast());
        assertEquals(100, row("wallets", "uid", 10001).getDouble("balance"), 0.001);
    }
}

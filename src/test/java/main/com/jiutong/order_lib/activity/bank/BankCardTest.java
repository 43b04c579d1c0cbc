/*
 * Drives the bank-card screens through their UI against a seeded server: listing and unbinding a
 * stored card, returning a tapped card in pick mode, and binding a new card after a bank type and
 * a city are chosen. Each test writes its data with server.put and reads rows back with row to
 * check what the screens sent. The bank-type picker runs as its own activity, opened by the test.
 * Its result intent is handed back to the form with receiveResult against the intent nextStarted
 * captured, as Robolectric only records started activities. Two bank types are seeded before every
 * test, so the picker always lists exactly two rows.
 */
package main.com.jiutong.order_lib.activity.bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quadavik.R;

import main.com.jiutong.order_lib.OrderTestBase;
import main.com.jiutong.order_lib.activity.mywallet.MyWalletActivity;
import main.com.jiutong.order_lib.adapter.bean.BankCardModel;
import main.com.jiutong.order_lib.util.UserIdentityStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My bank cards (list, unbind, pick), bind a card (bank picker, city, form). */
public class BankCardTest extends OrderTestBase {

    @Before
    public void seedBanks() throws Exception {
        // The types are seeded in id order, so list position 0 is bank type 1 and position 1 is
        // bank type 2; the tests below pick by these positions.
        server.put("bankTypes", new JSONObject().put("id", 1).put("bankType", 1).put("title", "工商银行"));
        server.put("bankTypes", new JSONObject().put("id", 2).put("bankType", 2).put("title", "建设银行"));
    }

    private void seedCard() throws Exception {
        // Card id 5 belongs to uid 10001, the user the tests act as unless they call signIn; its
        // name and identity number are what the list screen is expected to copy into
        // UserIdentityStore.
        server.put("bankCards", new JSONObject().put("id", 5).put("uid", 10001).put("bankType", 1).put("bankTitle", "工商银行")
                .put("cardNo", "6222000011112222").put("name", "张伟").put("mobile", "13800000000")
                .put("identityNumber", "330100199001011234"));
    }

    /** Me → 我的钱包 (a pay password set) → 我的银行卡 (types 0), or the withdraw form's card picker (types 1). */
    private MyBankActivity myCards(int types) throws Exception {
        // types 0 goes through the wallet screens, as a user reaches the list; any other value
        // opens MyBankActivity directly with that extra, as the withdraw form does when a card
        // must be chosen.
        MyBankActivity a = types == 0 ? fromWallet() : open(MyBankActivity.class, new Intent().putExtra("types", types));
        // Waits for the card list to fill, so callers seed a card before calling this.
        await(() -> count(a, R.id.bank_card_lv) > 0);
        return a;
    }

    private MyBankActivity fromWallet() throws Exception {
        // Without a pay password, the wallet entry opens PasswordActivity instead (see
        // WalletTest), so the flag is set before the tap.
        service.getCurrentUser().setHasPassword(true);
        Activity me = mainTab(5);
        MyWalletActivity wallet = tap(me, me.findViewById(R.id.me_wallet), MyWalletActivity.class);
        return tap(wallet, wallet.findViewById(R.id.my_card_ll), MyBankActivity.class);
    }

    @Test
    public void listedCardCanBeUnbound() throws Exception {
        seedCard();
        MyBankActivity a = myCards(0);
        // The owner's name is already in UserIdentityStore once the list has loaded, before
        // anything is tapped.
        assertEquals("张伟", UserIdentityStore.getInstance(a).getName());
        // Building row 0 through the adapter and clicking it stands in for a tap on the first
        // card; in list mode the tap raises a choice, and chooseItem(0) picks the first entry,
        // which unbinds the card as the following assertions show.
        adapter(a, R.id.bank_card_lv).getView(0, null, null).performClick();
        chooseItem(0);
        // Unbinding deletes the server row and empties the list, which then shows the empty hint.
        await(() -> count(a, R.id.bank_card_lv) == 0);
        assertNull(row("bankCards", "id", 5));
        assertTrue(shown(a.findViewById(R.id.list_empty_hint)));
    }

    @Test
    public void pickModeReturnsTheTappedCard() throws Exception {
        seedCard();
        MyBankActivity a = myCards(1);
        // In pick mode (types 1) the same tap finishes the screen at once and returns the card as
        // a serializable bank_card extra.
        adapter(a, R.id.bank_card_lv).getView(0, null, null).performClick();
        assertTrue(a.isFinishing());
        BankCardModel card = (BankCardModel) shadowOf(a).getResultIntent().getSerializableExtra("bank_card");
        assertEquals(5, card.getBankCardID());
    }

    @Test
    public void newCardIsBoundWithBankAndCityPicked() throws Exception {
        MyBankActivity cards = fromWallet();
        AddBankCardActivity a = tap(cards, cards.findViewById(R.id.add_card_ll), AddBankCardActivity.class);
        // Tapping the bank field starts the picker for a result; nextStarted captures that intent
        // so the picker's result can be routed back to it.
        click(a, R.id.bank_et);
        Intent pick = nextStarted(a);
        // The picker gets an empty intent; it needs no extras to list the seeded bank types.
        BankCardTypeActivity types = open(BankCardTypeActivity.class, new Intent());
        await(() -> count(types, R.id.bank_card_type_lv) == 2);
        // Position 1 is the second seeded type, so the form must then show that type's title.
        adapter(types, R.id.bank_card_type_lv).getView(1, null, null).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("建设银行", text(a, R.id.bank_et));
        click(a, R.id.open_city_et);
        // button1 is the dialog's positive button; accepting without scrolling keeps the default
        // selection, shown as province and city separated by a space.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("北京市 北京市", text(a, R.id.open_city_et));
        ((EditText) a.findViewById(R.id.bank_card_num_et)).setText("6217000011112222333");
        ((EditText) a.findViewById(R.id.name_et)).setText("张伟");
        ((EditText) a.findViewById(R.id.id_card_et)).setText("330100199001011234");
        ((EditText) a.findViewById(R.id.phone_et)).setText("13800000000");
        // Once the server accepts, the form finishes; the stored row holds the chosen bank title
        // and city, and the identity number is also saved locally.
        click(a, R.id.add_btn);
        await(a::isFinishing);
        JSONObject card = row("bankCards", "cardNo", "6217000011112222333");
        assertEquals("建设银行", card.getString("bankTitle"));
        assertEquals("北京市", card.getString("city"));
        assertEquals("330100199001011234", UserIdentityStore.getInstance(a).getIdentityNumber());
    }

    @Test
    public void formChecksAndServerRefusal() throws Exception {
        // Each click toasts only the first failing check, in this order: card number, bank, phone,
        // and only then the server call.
        AddBankCardActivity a = open(AddBankCardActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.bank_card_num_et)).setText("123");
        click(a, R.id.add_btn);
        assertEquals("银行卡号不合法，请重新输入", toast());
        ((EditText) a.findViewById(R.id.bank_card_num_et)).setText("6217000011112222333");
        click(a, R.id.add_btn);
        assertEquals(a.getString(R.string.bank_card_empty), toast());
        click(a, R.id.bank_et);
        BankCardTypeActivity types = open(BankCardTypeActivity.class, new Intent());
        await(() -> count(types, R.id.bank_card_type_lv) == 2);
        adapter(types, R.id.bank_card_type_lv).getView(0, null, null).performClick();
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, shadowOf(types).getResultIntent());
        // Removing the picked bank type after the pick makes the server refuse the bind although
        // the form has a bank set; the refusal arrives as a toast and the form stays open.
        server.table("bankTypes").remove(0);
        click(a, R.id.open_city_et);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ((EditText) a.findViewById(R.id.name_et)).setText("张伟");
        ((EditText) a.findViewById(R.id.id_card_et)).setText("330100199001011234");
        ((EditText) a.findViewById(R.id.phone_et)).setText("123");
        click(a, R.id.add_btn);
        assertEquals(a.getString(R.string.phone_true), toast());
        ((EditText) a.findViewById(R.id.phone_et)).setText("13800000000");
        click(a, R.id.add_btn);
        await(() -> "请选择银行".equals(toast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void correctedIdNumberIsSentOnRetry() throws Exception {
        AddBankCardActivity a = open(AddBankCardActivity.class, new Intent());
        click(a, R.id.bank_et);
        BankCardTypeActivity types = open(BankCardTypeActivity.class, new Intent());
        await(() -> count(types, R.id.bank_card_type_lv) == 2);
        adapter(types, R.id.bank_card_type_lv).getView(0, null, null).performClick();
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, shadowOf(types).getResultIntent());
        // The picked type is kept so it can be put back after the first attempt fails.
        JSONObject bank = server.table("bankTypes").getJSONObject(0);
        server.table("bankTypes").remove(0);
        click(a, R.id.open_city_et);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ((EditText) a.findViewById(R.id.bank_card_num_et)).setText("6217000011112222333");
        ((EditText) a.findViewById(R.id.name_et)).setText("张伟");
        ((EditText) a.findViewById(R.id.id_card_et)).setText("330100199001011299");
        ((EditText) a.findViewById(R.id.phone_et)).setText("13800000000");
        // This first submit carries an identity number ending in 99 and is refused by the server.
        click(a, R.id.add_btn);
        await(() -> "请选择银行".equals(toast()));
        // With the bank type restored, the retry succeeds, and the stored row must hold the
        // corrected number, showing that each submit reads the field again instead of resending
        // the first request.
        server.put("bankTypes", bank);
        ((EditText) a.findViewById(R.id.id_card_et)).setText("330100199001011234");
        click(a, R.id.add_btn);
        await(a::isFinishing);
        assertEquals("330100199001011234", row("bankCards", "cardNo", "6217000011112222333").getString("identityNumber"));
    }
}

/*
 * Tests the contacts search, the company verification by card scan and the keyword editor, each
 * driven as a user would through Robolectric and checked against the rows the test server stores.
 * Helpers from PeopleTestCase open screens, tap views and return the next started intent
 * (started), and idle runs queued main-looper work. scanned() walks the camera flow up to the
 * point where the scan screen has launched the verification form. The invitation test and the
 * card-scan test start from scanned(). keywords() and keywordsScreen() reach the supply keyword
 * editor from the supply/demand tab, and the keyword tests start from them.
 */
package com.quadavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.entity.SDRMethod;
import com.quadavik.db.BizAdapterBeanDao;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search my contacts, card scan (Me → 公司认证), then inviting phone contacts, keywords; their error paths. */
public class ContactsTest extends PeopleTestCase {

    /**
     * Reads the message of the most recent AlertDialog that Robolectric recorded, so it only sees
     * the dialog shown last.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchMyContacts() throws Exception {
        // The friend table is synced and the looper drained before the search screen opens,
        // because the search reads the friend rows that are already stored.
        BizAdapterBeanDao.getInstance(null).startSync();
        idle();
        MyFriendSearchListActivity a = open(MyFriendSearchListActivity.class, new Intent());
        EditText input = (EditText) a.findViewById(R.id.input);
        // No idle is needed between inputs because each setText updates the adapter filter at
        // once. The "wang" query finding 王强 shows that matching also runs on a romanised form of
        // the name, not only on the characters.
        input.setText("李");
        assertEquals("李娜|", names(a.getListAdapter()));
        input.setText("wang");
        assertEquals("王强|", names(a.getListAdapter()));
        input.setText("赵");
        // When a query matches nothing, the empty_no_data view becomes visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_no_data).getVisibility());
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Me → 公司认证, a card photo taken: answers the scan screen, which has started the form. */
    private CompanyAuthScanCardActivity scanned() throws Exception {
        // Tab index 5 of the main screen is the Me tab, which holds the company-auth entry.
        Activity me = mainTab(5);
        CompanyAuthScanCardActivity a = tap(me, me.findViewById(R.id.me_company_auth), CompanyAuthScanCardActivity.class);
        a.findViewById(R.id.scan_button).performClick();
        Intent camera = started(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file through EXTRA_OUTPUT. Writing bytes there is what counts
        // as a saved photo, and without the file the screen shows the "no saved" toast, as
        // cardScanWithoutPhotoOrServer checks.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // After the RESULT_OK the scan screen uploads the file, and the idle lets that upload and
        // the form launch finish before returning.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return a;
    }

    @Test
    public void invitePhoneContactsForCompanyVerification() throws Exception {
        // phones() must run before the contacts list opens, because the list's rows are asserted
        // below.
        phones();
        // The intent that scanned() leaves on the scan screen is the CompanyValidateActivity form.
        CompanyValidateActivity form = open(CompanyValidateActivity.class, started(scanned()));
        form.findViewById(R.id.submit_button).performClick();
        idle();
        CompanyLocalContactsListActivity a = open(CompanyLocalContactsListActivity.class, started(form));
        // names() joins each row's name with "|". With this list, positions 1 and 3 are the second
        // and fourth entries, 孙丽 and 吴刚.
        assertEquals("-|孙丽|-|吴刚|-|赵敏|周强|", names(a.getListAdapter()));
        a.getListView().performItemClick(null, 1, 1);
        a.getListView().performItemClick(null, 3, 3);
        // With only the two row clicks made, invite is refused with the please-choose-contacts
        // dialog. It goes ahead only after the navigation bar's right button is pressed.
        a.findViewById(R.id.button_invite).performClick();
        assertEquals(a.getString(R.string.text_please_choose_company_contacts), message());
        a.getNavigationBarHelper().rightTextButton.performClick();
        a.findViewById(R.id.button_invite).performClick();
        idle();
        Intent sms = started(a);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Four numbers are sent, in the order ending 1, 3, 0, 2, and each one is followed by ';'.
        assertEquals("smsto:13600000001;13600000003;13600000000;13600000002;", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(server.url() + "/s/1 记得安装后加我上上车ID：30003"));
        // A cancelled SMS result still completes the apply: apply 5 moves to status 3, and
        // confirming the dialog finishes the list with RESULT_OK.
        shadowOf(a).receiveResult(sms, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(3, server.find("companyApplies", "id", 5).getInt("status"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void companyVerificationByCardScan() throws Exception {
        // The email set on the current user is what the form receives as extra_email.
        me().put("emailAddress", "zhang@shili.com");
        CompanyAuthScanCardActivity a = scanned();
        Intent form = started(a);
        assertEquals(CompanyValidateActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("zhang@shili.com", form.getStringExtra("extra_email"));
        assertEquals(server.url() + "/cards/1.jpg", form.getStringExtra("extra_cardUrl"));
        // The uploaded bytes {1, 2, 3} are stored Base64-encoded: 0x01 0x02 0x03 encodes to
        // "AQID", and the card is served as /cards/1.jpg.
        assertEquals("AQID", server.find("cardImages", "id", 1).getString("image"));

        CompanyValidateActivity v = open(CompanyValidateActivity.class, form);
        v.findViewById(R.id.submit_button).performClick();
        idle();
        // Submitting copies the card URL onto apply 5. The form finishes and starts the contacts
        // list with extra_applyId 5.
        assertEquals(server.url() + "/cards/1.jpg", server.find("companyApplies", "id", 5).getString("cardUrl"));
        assertTrue(v.isFinishing());
        Intent contacts = started(v);
        assertEquals(CompanyLocalContactsListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(5, contacts.getIntExtra("extra_applyId", 0));
        // When the form answers RESULT_OK, the scan screen closes as well.
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cardScanWithoutPhotoOrServer() throws Exception {
        // The screen is opened directly rather than through the Me tab, because only the scan
        // button's behaviour is under test.
        CompanyAuthScanCardActivity a = open(CompanyAuthScanCardActivity.class, new Intent());
        a.findViewById(R.id.scan_button).performClick();
        Intent camera = started(a);
        // No file has been written at the output path, so the result only produces the toast and
        // nothing is uploaded.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.error_system_camera_take_photo_no_saved), toast());
        a.findViewById(R.id.scan_button).performClick();
        camera = started(a);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] {1});
        // Port 1 on the loopback address refuses connections, so the upload fails. As a result no
        // form is started and the server stores no card image rows.
        com.bellatro.client.android.service.ServiceManager.BASE_URL = "http://127.0.0.1:1";
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertNull(started(a));
        assertEquals(0, server.table("cardImages").length());
    }

    /**
     * Types the text into the editor reached through keywordsScreen, presses the save button in
     * the navigation bar and drains the looper, then returns the editor.
     */
    EditorkeywordsActivity keywords(String typed) throws Exception {
        EditorkeywordsActivity a = keywordsScreen();
        ((EditText) a.findViewById(R.id.editText_ketwords)).setText(typed);
        a.getNavigationBarHelper().rightTextButton.performClick();
        idle();
        return a;
    }

    EditorkeywordsActivity keywordsScreen() throws Exception {
        // Tab 4 is an activity host whose current child is the supply/demand list. Clicking row 1
        // of that list opens the editor with infoType SUPPLY_KEYDOWN.
        MySupplyDemandActivity supplyDemand = (MySupplyDemandActivity) ((TabView4Activity) mainTab(4)).getCurrentActivity();
        ((android.widget.ListView) supplyDemand.findViewById(R.id.list)).performItemClick(null, 1, 1);
        Intent edit = ServerTestCase.started(supplyDemand);
        assertEquals(SDRMethod.SUPPLY_KEYDOWN.name(), edit.getStringExtra("extra_infoType"));
        EditorkeywordsActivity a = open(EditorkeywordsActivity.class, edit);
        // The top hint shows the supply variant of the keyword text, matching the infoType checked
        // above.
        assertEquals(a.getString(R.string.text_keywords_top_info_s), ((android.widget.TextView) a.findViewById(R.id.tx_ketwords)).getText().toString());
        return a;
    }

    @Test
    public void editSupplyKeywords() throws Exception {
        // "面料 棉纱 纱线 面料 " is saved as "面料 棉纱 纱线 ": the repeated word is dropped, first appearances
        // keep their order, and each keyword is followed by one space.
        EditorkeywordsActivity a = keywords("面料 棉纱 纱线 面料 ");
        assertEquals("面料 棉纱 纱线 ", me().getString("supplyKey"));
        assertEquals("面料 棉纱 纱线 ", service.getCurrentUser().supply_keywords);
        assertEquals(a.getString(R.string.text_save_successfully), toast());
        assertTrue(a.isFinishing());
    }

    /** A second space typed after the space between two words leaves them two keywords. */
    @Test
    public void secondSpaceBetweenKeywords() throws Exception {
        EditorkeywordsActivity a = keywordsScreen();
        EditText input = (EditText) a.findViewById(R.id.editText_ketwords);
        input.setText("面料 棉纱线");
        // In "面料 棉纱线", index 3 is just after the existing space, so the text becomes "面料  棉纱线"
        // with two spaces. It is saved as "面料 棉纱线 ", so the doubled space collapses.
        input.getText().insert(3, " ");
        a.getNavigationBarHelper().rightTextButton.performClick();
        idle();
        assertEquals("面料 棉纱线 ", me().getString("supplyKey"));
    }

    @Test
    public void keywordsRefused() throws Exception {
        // Input made only of spaces gets the empty-keyword toast. "a b c d e f" has six words and
        // is refused with the over-five toast. After both refusals nothing is stored and the
        // editor stays open.
        EditorkeywordsActivity a = keywords("  ");
        assertEquals(a.getString(R.string.tips_can_not_input_empty_supply_demand_keyword), toast());
        a = keywords("a b c d e f");
        assertEquals(a.getString(R.string.tips_supply_demand_keyword_can_over_5_words), toast());
        assertFalse(me().has("supplyKey"));
        assertFalse(a.isFinishing());
    }
}

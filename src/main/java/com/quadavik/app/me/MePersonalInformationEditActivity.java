/*
 * Rebuilds its rows from the current user on each onResume, one TextView per entry of TYPES, each
 * tagged with its index into values(). A row click opens the editor for that index.
 * onActivityResult copies the returned value into the User field chosen by request code and type,
 * then syncs, calls updateUserInfo and redraws. labels and values() are read by the same index as
 * TYPES, so each needs an entry in the same order for every index of TYPES.
 */
package com.quadavik.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.quadavik.ProfileAddOrEditAddressActivity;
import com.quadavik.ProfileAddOrEditEmailActivity;
import com.quadavik.ProfileAddOrEditHomePageActivity;
import com.quadavik.ProfileAddOrEditPhoneActivity;
import com.quadavik.ProfileAddOrEditQQActivity;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The current user's personal information, one row per field. The address, e-mail, home page,
 * phone (other than mobile) and QQ rows open their profile editors (requests 2-6), whose results
 * are saved here; the other rows open EditPersonalInfomationActivity for their field, where fields
 * 1-6 come back as a result and are saved here and the others are saved by the editor itself.
 */
public class MePersonalInformationEditActivity extends AbstractBaseActivity {

    /** The editor's type of each row, in the order of R.array.me_personal_information_labels. */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 6, 16, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 20, 17, 0};
    /** The User fields of rows 7-12 (phones) and 13-15 (e-mails), the types their editors are given. */
    private static final String[] PHONE_TYPES = {"homePhone", "officePhone", "faxPhone", "otherPhone1st", "otherPhone2nd", "otherPhone3rd"},
            EMAIL_TYPES = {"emailAddress", "email2nd", "email3rd"};
    private ViewGroup infoLayout;
    private String[] labels;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row index set in showRows; values() is read again, so the editor gets
            // the current value.
            int i = (Integer) v.getTag();
            User u = getCurrentUser();
            String[] values = values();
            String value = values[i];
            // Index 5 is companyAddress; the address editor also gets country and city and answers
            // under request 2.
            if (i == 5) {
                startActivityForResult(new Intent(MePersonalInformationEditActivity.this, ProfileAddOrEditAddressActivity.class)
                        .putExtra("extra_country", u.country).putExtra("extra_city", u.city).putExtra("extra_address", value), 2);
            } else if (i >= 13 && i <= 15) {
                // Rows 13-15 map to EMAIL_TYPES 0-2; e.g. row 14 passes email2nd.
                startActivityForResult(new Intent(MePersonalInformationEditActivity.this, ProfileAddOrEditEmailActivity.class)
                        .putExtra("extra_email", value).putExtra("extra_emailType", EMAIL_TYPES[i - 13]), 3);
            } else if (i == 19) {
                startActivityForResult(new Intent(MePersonalInformationEditActivity.this, ProfileAddOrEditHomePageActivity.class)
                        .putExtra("extra_homePage", value), 4);
            } else if (i >= 7 && i <= 12) {
                Intent phone = new Intent(MePersonalInformationEditActivity.this, ProfileAddOrEditPhoneActivity.class);
                if (value == null || value.length() == 0) {
                    // Add mode: this row's type first, then the other phone types still empty.
                    ArrayList<String> types = new ArrayList<String>(Arrays.asList(PHONE_TYPES[i - 7]));
                    // E.g. empty row 9 (faxPhone), with homePhone filled and the rest empty, gives
                    // [faxPhone, officePhone, otherPhone1st, otherPhone2nd, otherPhone3rd].
                    for (int t = 0; t < PHONE_TYPES.length; t++) {
                        String other = values[t + 7];
                        if (t != i - 7 && (other == null || other.length() == 0)) {
                            types.add(PHONE_TYPES[t]);
                        }
                    }
                    phone.putStringArrayListExtra("extra_phoneTypeList", types);
                } else {
                    // Edit mode passes the present number and its type instead of a list.
                    phone.putExtra("extra_editPhone", value).putExtra("extra_editPhoneType", PHONE_TYPES[i - 7]);
                }
                startActivityForResult(phone, 5);
            } else if (i == 16) {
                startActivityForResult(new Intent(MePersonalInformationEditActivity.this, ProfileAddOrEditQQActivity.class)
                        .putExtra("extra_qq", value), 6);
            } else {
                    // Rows 0-4, 6, 17 and 18 use the generic editor with their TYPES entry; e.g.
                    // row 6 (mobilePhone) sends 16.
                    startActivityForResult(new Intent(MePersonalInformationEditActivity.this, EditPersonalInfomationActivity.class)
                        .putExtra("extra_edit_title", labels[i]).putExtra("extar_edit_info", value)
                        .putExtra("extra_edit_type", TYPES[i]), 1);
            }
        }
    };

    /**
     * Success needs a Result object whose back is 0; a missing Result, or a missing back (read as
     * -2), shows the failure toast even though the call finished.
     */
    private final ServiceCallback<JSONObject> saveCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onFinish(JSONObject result, ServiceCallback.RequestInfo info) {
            getActivityHelper().showToast(result.optJSONObject("Result") != null && result.optJSONObject("Result").optInt("back", -2) == 0
                    ? R.string.text_save_successfully : R.string.text_save_failure);
        }

        @Override
        public void onError(Exception e) {
            getActivityHelper().handleException(e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.me_personal_information_edit);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(R.string.text_me_personal_information);
        getNavigationBarHelper().showBackButton();
        infoLayout = (ViewGroup) findViewById(R.id.info_layout);
        labels = getResources().getStringArray(R.array.me_personal_information_labels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume picks up fields that editors saved on their own.
        showRows();
    }

    private String[] values() {
        User u = getCurrentUser();
        return new String[] {u.chineseName, u.englishName, u.job, u.company, u.department, u.companyAddress, u.mobilePhone,
                u.homePhone, u.officePhone, u.faxPhone, u.otherPhone1st, u.otherPhone2nd, u.otherPhone3rd, u.emailAddress,
                u.email2nd, u.email3rd, u.imQq, u.weChat, u.account, u.homePage};
    }

    private void showRows() {
        // Clearing first keeps a redraw from adding a second set of rows.
        infoLayout.removeAllViews();
        String[] values = values();
        for (int i = 0; i < TYPES.length; i++) {
            TextView row = new TextView(this);
            row.setPadding(30, 30, 30, 30);
            // A null field shows as an empty value after the label.
            row.setText(labels[i] + "：" + (values[i] == null ? "" : values[i]));
            row.setTag(i);
            row.setOnClickListener(rowClickListener);
            infoLayout.addView(row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so a request-1 result without extar_edit_info is ignored,
        // while other requests go on without it.
        if (resultCode != RESULT_OK || data == null || requestCode == 1 && !data.hasExtra("extar_edit_info")) {
            return;
        }
        String v = data.getStringExtra("extar_edit_info");
        User u = getCurrentUser();
        if (requestCode == 2) {
            u.country = data.getStringExtra("result_country");
            u.city = data.getStringExtra("result_city");
            u.companyAddress = data.getStringExtra("result_address");
        } else if (requestCode == 3) {
            v = data.getStringExtra("result_email");
            // Any type other than email2nd or email3rd is stored as the first e-mail.
            switch (data.getStringExtra("result_emailType")) {
                case "email2nd": u.email2nd = v; break;
                case "email3rd": u.email3rd = v; break;
                default: u.emailAddress = v; break;
            }
        } else if (requestCode == 4) {
            u.homePage = data.getStringExtra("result_homePage");
        } else if (requestCode == 5) {
            v = data.getStringExtra("result_phone");
            switch (data.getStringExtra("result_phoneType")) {
                case "homePhone": u.homePhone = v; break;
                case "officePhone": u.officePhone = v; break;
                case "faxPhone": u.faxPhone = v; break;
                case "otherPhone1st": u.otherPhone1st = v; break;
                case "otherPhone2nd": u.otherPhone2nd = v; break;
                case "otherPhone3rd": u.otherPhone3rd = v; break;
                // An unknown phone type returns before syncing or saving, so nothing is sent.
                default: return;
            }
        } else if (requestCode == 6) {
            u.imQq = data.getStringExtra("result_qq");
        } else {
            // Only types 1-6 set a field here; any other type returns without saving, e.g. 16 from
            // the mobile row.
            switch (data.getIntExtra("extra_edit_type", 0)) {
                case 1: u.chineseName = v; break;
                case 2: u.englishName = v; break;
                case 3: u.job = v; break;
                case 4: u.company = v; break;
                case 5: u.department = v; break;
                case 6: u.companyAddress = v; break;
                default: return;
            }
        }
        // Every path that sets a field ends here; the redraw shows the local values at once,
        // before the server answers.
        u.syncEditedInfo();
        getAppService().updateUserInfo(false, saveCallback);
        showRows();
    }
}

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
import com.quadavik.R;

import org.json.JSONObject;

/**
 * The current user's personal information, one row per field. A row opens
 * EditPersonalInfomationActivity for its field; fields 1-6 come back as a result and are saved
 * here, the others are saved by the editor itself.
 */
public class MePersonalInformationEditActivity extends AbstractBaseActivity {

    /** The editor's type of each row, in the order of R.array.me_personal_information_labels. */
    private static final int[] TYPES = {1, 2, 3, 4, 5, 6, 16, 7, 8, 9, 10, 11, 12, 13, 14, 15, 19, 20, 17};
    private ViewGroup infoLayout;
    private String[] labels;

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (Integer) v.getTag();
            startActivityForResult(new Intent(MePersonalInformationEditActivity.this, EditPersonalInfomationActivity.class)
                    .putExtra("extra_edit_title", labels[i]).putExtra("extar_edit_info", values()[i])
                    .putExtra("extra_edit_type", TYPES[i]), 1);
        }
    };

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
        showRows();
    }

    private String[] values() {
        User u = getCurrentUser();
        return new String[] {u.chineseName, u.englishName, u.job, u.company, u.department, u.companyAddress, u.mobilePhone,
                u.homePhone, u.officePhone, u.faxPhone, u.otherPhone1st, u.otherPhone2nd, u.otherPhone3rd, u.emailAddress,
                u.email2nd, u.email3rd, u.imQq, u.weChat, u.account};
    }

    private void showRows() {
        infoLayout.removeAllViews();
        String[] values = values();
        for (int i = 0; i < TYPES.length; i++) {
            TextView row = new TextView(this);
            row.setPadding(30, 30, 30, 30);
            row.setText(labels[i] + "：" + (values[i] == null ? "" : values[i]));
            row.setTag(i);
            row.setOnClickListener(rowClickListener);
            infoLayout.addView(row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || !data.hasExtra("extar_edit_info")) {
            return;
        }
        String v = data.getStringExtra("extar_edit_info");
        User u = getCurrentUser();
        switch (data.getIntExtra("extra_edit_type", 0)) {
            case 1: u.chineseName = v; break;
            case 2: u.englishName = v; break;
            case 3: u.job = v; break;
            case 4: u.company = v; break;
            case 5: u.department = v; break;
            case 6: u.companyAddress = v; break;
            default: return;
        }
        u.syncEditedInfo();
        getAppService().updateUserInfo(false, saveCallback);
        showRows();
    }
}

/*
 * Shows one checkbox bound to bit 1 of the current user's privateSettingValue. A change flips only
 * that bit, syncs the edited user and sends the profile to the server. A failed save goes to the
 * activity helper, while the local value stays changed.
 */
package com.quadavik;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;

/**
 * Privacy of the current user (User.privateSettingValue, bit 1: contact details only for my
 * contacts), saved to the server with the profile.
 */
public class PrivacySettingActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.privacy_setting);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(R.string.text_privacy_setting);
        getNavigationBarHelper().showBackButton();
        CheckBox box = (CheckBox) findViewById(R.id.check_hide_contact);
        // The box is checked when the lowest bit is set. Other bits are ignored.
        box.setChecked((getCurrentUser().privateSettingValue & 1) != 0);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // OR sets bit 1 and AND-NOT clears it without touching the other bits. For
                // example, 6 becomes 7 when checked and 7 becomes 6 when unchecked.
                getCurrentUser().privateSettingValue = isChecked ? getCurrentUser().privateSettingValue | 1
                        : getCurrentUser().privateSettingValue & ~1;
                // syncEditedInfo runs before updateUserInfo; keep that order.
                getCurrentUser().syncEditedInfo();
                getAppService().updateUserInfo(false, new ApiCallback<Object>() {
                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }
                });
            }
        });
    }
}

/*
 * Shows two switches, new-message notification and sound, kept in a private SharedPreferences file
 * named after the current user's uid. Each change is written at once.
 */
package com.quadavik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** New-message notification switches of the current user, kept on the device ("push_settings_<uid>"). */
public class MessagePushSettingActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_push_setting);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleText.setText(R.string.text_message_push_setting);
        getNavigationBarHelper().showBackButton();
        // With one preferences file per uid, each account signed in on the device keeps its own
        // choices.
        final SharedPreferences prefs = getSharedPreferences("push_settings_" + getCurrentUser().uid, MODE_PRIVATE);
        for (final String key : new String[] {"newMessage", "sound"}) {
            CheckBox box = (CheckBox) findViewById(key.equals("sound") ? R.id.check_sound : R.id.check_new_message);
            // Both switches start checked when nothing was saved yet.
            box.setChecked(prefs.getBoolean(key, true));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit writes synchronously. The listener captures its own key, so each box
                    // changes only its own entry.
                    prefs.edit().putBoolean(key, isChecked).commit();
                }
            });
        }
    }
}

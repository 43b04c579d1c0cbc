/*
 * Shows a plain text page for one meeting. The bar names it a meeting, and the body is a formatted
 * string holding the meeting id from the intent, or 0 when the extra is absent.
 */
package com.quadavik;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

/** A meeting ("extra_meetingId"), opened at its comments with "extra_isQuickOpenComments". */
public class MeetingProfileActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_meeting);
        getNavigationBarHelper().showBackButton();
        ((TextView) findViewById(R.id.text_content)).setText(getString(R.string.jmessage_chat_text_meeting_of, getIntent().getIntExtra("extra_meetingId", 0)));
    }
}

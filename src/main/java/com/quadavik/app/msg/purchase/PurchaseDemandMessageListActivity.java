/*
 * Shows the newest purchase-demand message held by the message centre as its time and text, or a
 * "no messages" placeholder. Its title, time and content come from three protected hooks, which
 * subclasses such as the new-bid screen override to show a different message of the centre.
 */
package com.quadavik.app.msg.purchase;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.util.DateFormatUtils;
import com.quadavik.R;

/** The newest purchase demand the message centre received (its text and time). */
public class PurchaseDemandMessageListActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        // The title comes from the overridable getTitleRes, not a fixed string.
        getNavigationBarHelper().titleView.setText(getTitleRes());
        getNavigationBarHelper().showBackButton();
        ((TextView) findViewById(R.id.text_content)).setText(getTime() > 0
                ? DateFormatUtils.formatTime(getTime()) + "\n" + getContent() : getString(R.string.text_no_more_chat_messages));
    }

    /**
     * A time of 0 or less from getTime makes onCreate show the placeholder instead of getContent.
     */
    protected int getTitleRes() {
        return R.string.jmessage_chat_text_purchase_demand;
    }

    protected long getTime() {
        return getMessageCentre().lastPurchaseDemandTime;
    }

    protected String getContent() {
        return getMessageCentre().lastPurchaseDemandContent;
    }
}

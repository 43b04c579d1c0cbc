/*
 * Shows one text page with the number of waiting card exchange requests, read once from the
 * message centre in onCreate. The count is not refreshed while the page stays open.
 */
package com.quadavik;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;

/** How many card exchange requests wait for me. */
public class CardExchangeReqeustMessageListActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_card_exchange_request);
        getNavigationBarHelper().showBackButton();
        ((TextView) findViewById(R.id.text_content)).setText(getString(R.string.jmessage_chat_text_card_exchange_request_count,
                getMessageCentre().getCardExchangeRequestCount()));
    }
}

package com.quadavik.app.msg.purchase;

import com.quadavik.R;

/** The newest bid on my purchases the message centre received. */
public class NewBidMessageListActivity extends PurchaseDemandMessageListActivity {

    @Override
    protected int getTitleRes() {
        return R.string.jmessage_chat_text_new_bid;
    }

    @Override
    protected long getTime() {
        return getMessageCentre().lastNewBidTime;
    }

    @Override
    protected String getContent() {
        return getMessageCentre().lastNewBidContent;
    }
}

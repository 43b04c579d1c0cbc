/*
 * Shows a plain text page for one trend. The bar names it a trend detail, and the body is a
 * formatted string of the trend id (-1 when absent) and the owner's uid (0 when absent).
 */
package com.quadavik;

import android.os.Bundle;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

/** A trend and its comments ("extra_Id", of the user "extra_UID"). */
public class TrendCommentDetailActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.jmessage_chat_text_page);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_trend_detail);
        getNavigationBarHelper().showBackButton();
        ((TextView) findViewById(R.id.text_content)).setText(getString(R.string.jmessage_chat_text_trend_of, getIntent().getIntExtra("extra_Id", -1), getIntent().getLongExtra("extra_UID", 0)));
    }
}

/*
 * Shows a read-only promotion summary for one product, built only from intent extras: name, price
 * per unit, stock, current promotion bonus, and an extra line when the red packet is flagged as
 * not set. Nothing is loaded or sent, and the bar's OK button and close button both just leave the
 * screen.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

/** The share red packet and sales bonus of a product (shown; the app has no call to change them). */
public class ProductSettingRedPacketAndBonusActivity extends AbstractBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_input_form);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupCloseButton();
        getNavigationBarHelper().titleText.setText("推广设置");
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_ok), this);
        // The shared form layout's text input is hidden, so only the info text shows.
        findViewById(R.id.input_text).setVisibility(View.GONE);
        // Missing numeric extras show as 0 and the red-packet flag defaults to false, so its line
        // is left out; a missing name or unit string is concatenated as "null".
        Intent i = getIntent();
        ((TextView) findViewById(R.id.text_form_info)).setText(i.getStringExtra("extra_product_name") + "\n¥"
                + NumberUtils.toThousandString(i.getDoubleExtra("extra_product_price", 0)) + "/" + i.getStringExtra("extra_product_unit")
                + "  库存" + i.getIntExtra("extra_product_store", 0) + "\n推广奖金：¥"
                + NumberUtils.toThousandString(i.getDoubleExtra("extra_product_current_bonus", 0))
                + (i.getBooleanExtra("extra_need_setting_red_packet", false) ? "\n未设置推广红包" : ""));
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the right bar button, so any click here just closes
        // the screen.
        finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }
}

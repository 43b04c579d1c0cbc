/*
 * Edits a product's labels in a text box, starting from the "extra_select_label" extra. Saving
 * normalises the separators to single spaces, posts the result as a ProductLabelSelectedEvent on
 * the default EventBus and closes the screen.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.ProductLabelSelectedEvent;

/** Edits the labels of a product (separated by spaces or commas); saving posts them space-separated. */
public class ProductEditLabelActivity extends AbstractBaseActivity implements View.OnClickListener {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_input_form);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText("商品标签");
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_save), this);
        input = (EditText) findViewById(R.id.input_text);
        input.setHint("多个标签用空格隔开");
        String label = getIntent().getStringExtra("extra_select_label");
        // A missing label extra starts the box empty.
        input.setText(label == null ? "" : label);
    }

    @Override
    public void onClick(View v) {
        // Runs of full-width commas, ASCII commas and whitespace collapse to one space before
        // trimming: "红茶，绿茶, 花茶 " becomes "红茶 绿茶 花茶". An empty box posts an empty string.
        EventBus.getDefault().post(new ProductLabelSelectedEvent(input.getText().toString().replaceAll("[，,\\s]+", " ").trim()));
        finish();
    }
}

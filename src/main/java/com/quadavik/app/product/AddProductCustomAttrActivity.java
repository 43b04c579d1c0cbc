/*
 * Asks for the name of a new custom product attribute and hands it back to the caller as the
 * activity result. The OK button rejects an empty name and a name already in the caller's list.
 * Otherwise it finishes with RESULT_OK.
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

import java.util.Arrays;

/** Names a new custom attribute of a product; the name must not be in use yet. */
public class AddProductCustomAttrActivity extends AbstractBaseActivity implements View.OnClickListener {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_input_form);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText("添加属性");
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_ok), this);
        input = (EditText) findViewById(R.id.input_text);
        input.setHint("属性名称");
    }

    @Override
    public void onClick(View v) {
        // Trimming makes " 颜色 " count as "颜色", both for the empty check and the duplicate check.
        String name = input.getText().toString().trim();
        // When the caller passes no name list, only the empty check applies.
        String[] used = getIntent().getStringArrayExtra("extra_listExistsNames");
        // The empty check runs first, and the duplicate test is an exact, case-sensitive String
        // match.
        if (name.isEmpty()) {
            getActivityHelper().showToast("请填写属性名称");
        } else if (used != null && Arrays.asList(used).contains(name)) {
            getActivityHelper().showToast("属性“" + name + "”已存在");
        } else {
            // The caller reads the name from the "request_add_product_custom_attr_name" extra.
            setResult(RESULT_OK, new Intent().putExtra("request_add_product_custom_attr_name", name));
            finish();
        }
    }
}

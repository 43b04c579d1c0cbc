package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.quadavik.R;

import java.util.ArrayList;

/** Edits the HTML description of a product; added pictures go in as &lt;img src&gt; tags. */
public class EditProductIntroActivity extends AbstractBaseActivity implements View.OnClickListener {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.product_input_form);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText("商品详情");
        getNavigationBarHelper().setRightTextButton(getString(R.string.text_ok), this);
        input = (EditText) findViewById(R.id.input_text);
        String intro = getIntent().getStringExtra("extra_stringDescriptionIntro");
        input.setText(intro == null ? "" : intro);
        View add = findViewById(R.id.button_add_image);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_image) {
            startActivityForResult(new Intent(this, MainActivity.class).putExtra("max_count", 9), 1);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result_stringDescriptionIntro", input.getText().toString().trim()));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = resultCode == RESULT_OK && data != null ? data.getStringArrayListExtra("gallery_list") : null;
        for (int i = 0; paths != null && i < paths.size(); i++) {
            input.append("<img src=\"" + paths.get(i) + "\"/>");
        }
    }
}

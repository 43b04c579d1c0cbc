/*
 * Edits a product's HTML description in a plain text box, starting from the
 * "extra_stringDescriptionIntro" extra. The add-image button opens a chooser for up to 9 pictures.
 * Each chosen file is read, base64-encoded and uploaded, and each successful reply appends an img
 * tag with the returned URL. The OK button returns the trimmed text in
 * "result_stringDescriptionIntro".
 */
package com.quadavik.app.product;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.bellatro.android.util.IOUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ImResponse;
import com.likebamboo.imagechooser.ui.MainActivity;
import com.quadavik.R;

import java.io.File;
import java.util.ArrayList;

import main.com.jiutong.order_lib.presenter.ReplyCallback;

/** Edits the HTML description of a product; added pictures are uploaded and go in as &lt;img src&gt; tags of their URLs. */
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
        // A missing intro starts the editor empty instead of with null.
        input.setText(intro == null ? "" : intro);
        View add = findViewById(R.id.button_add_image);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves two buttons: any view other than the add-image button is the OK
        // button from the navigation bar.
        if (v.getId() == R.id.button_add_image) {
            // The chooser gets request code 1 and a limit of 9 pictures through "max_count".
            startActivityForResult(new Intent(this, MainActivity.class).putExtra("max_count", 9), 1);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result_stringDescriptionIntro", input.getText().toString().trim()));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any RESULT_OK result with data is read as a
        // "gallery_list" of file paths, and a cancelled chooser leaves paths null and skips the
        // loop.
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = resultCode == RESULT_OK && data != null ? data.getStringArrayListExtra("gallery_list") : null;
        for (int i = 0; paths != null && i < paths.size(); i++) {
            byte[] jpeg = IOUtils.toByteArray(new File(paths.get(i)));
            // A file that cannot be read gets a toast and is skipped, while the remaining pictures
            // are still uploaded.
            if (jpeg == null) {
                getActivityHelper().showToast("图片读取失败");
                continue;
            }
            // Uploaded as the product editor's pictures are (base64 JPEG); the returned URL goes in the description.
            getAppService().uploadImage(Base64.encodeToString(jpeg, Base64.NO_WRAP), new ReplyCallback(this) {
                @Override
                protected void onReply(ImResponse r) {
                    if (r.isSuccess()) {
                        // Tags go to the end of the text, not at the cursor, in the order the
                        // replies arrive: a reply url of u yields <img src="u"/>.
                        input.append("<img src=\"" + r.data.optString("url") + "\"/>");
                    } else {
                        getActivityHelper().showResponseError(r, "图片上传失败");
                    }
                }
            });
        }
    }
}

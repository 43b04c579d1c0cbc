/*
 * Shows the scanned card image and a prefilled e-mail field. On submit, the trimmed e-mail and the
 * card URL are sent to the server while a progress dialog is up. On success the callback posts
 * itself to mHandler; its run() opens the contact-invite screen with the returned application id,
 * sets RESULT_OK and finishes. Errors go to the activity helper.
 */
package com.quadavik;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/**
 * Company verification: the scanned business card ("extra_cardData", "extra_cardUrl") and the work
 * e-mail ("extra_email", editable) go to the server; once it took them, RESULT_OK and the phone contacts
 * to invite for the application ("extra_applyId").
 */
public class CompanyValidateActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.company_validate);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.text_request_ocr_info_company_auth);
        getNavigationBarHelper().showBackButton();
        // Without card bytes the image view keeps whatever the layout gives it.
        byte[] card = getIntent().getByteArrayExtra("extra_cardData");
        if (card != null) {
            ((ImageView) findViewById(R.id.card_image)).setImageBitmap(BitmapFactory.decodeByteArray(card, 0, card.length));
        }
        final EditText email = (EditText) findViewById(R.id.input_email);
        // A missing extra leaves the field empty, and submit then refuses until text is typed.
        email.setText(getIntent().getStringExtra("extra_email"));
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace counts as empty.
                if (email.getText().toString().trim().length() == 0) {
                    getActivityHelper().showToast(R.string.text_input_can_not_be_empty);
                    return;
                }
                getActivityHelper().showProgressDialog(R.string.text_submiting);
                // The card URL is read from the intent at click time and may be null.
                getAppService().submitCompanyValidate(email.getText().toString().trim(), getIntent().getStringExtra("extra_cardUrl"),
                        new ApiCallback<JSONObject>() {
                            // Written in onFinish and read in run(), carrying the id from the
                            // callback to the posted step.
                            int applyId;

                            @Override
                            public void onFinish(JSONObject json, ServiceCallback.RequestInfo info) {
                                // optInt gives 0 when applyId is absent, and that 0 is still
                                // passed on.
                                applyId = json.optJSONObject("Result").optInt("applyId");
                                // The callback itself is the Runnable posted here, so the
                                // navigation in run() executes on mHandler's thread, not the
                                // callback's.
                                mHandler.post(this);
                            }

                            /** Phone contacts are invited next to vouch for the application. */
                            @Override
                            public void run() {
                                startActivity(new Intent(CompanyValidateActivity.this, CompanyLocalContactsListActivity.class)
                                        .putExtra("extra_applyId", applyId));
                                // The result is set before finish() so the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().handleException(e);
                            }

                            @Override
                            public void onComplete() {
                                // Closes the progress dialog opened before the request.
                                getActivityHelper().dismissProgressDialog();
                            }
                        });
            }
        });
    }
}

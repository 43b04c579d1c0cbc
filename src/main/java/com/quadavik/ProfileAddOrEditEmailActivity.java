/*
 * Lets the user add or edit one email address, prefilled from the launching intent, and returns it
 * as the result after a non-empty check. The email type passed in is echoed back unchanged in the
 * same result intent, and the input gets email auto-completion.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.ImageUrlUtils;

public class ProfileAddOrEditEmailActivity extends AbstractBaseActivity{
	// UI
	private EditText emailInput;
	
	/**
	 * Filled in two steps, the email type in onCreate and the email on save, so both extras travel
	 * back together.
	 */
	private Intent resultIntent = new Intent();
	
	private boolean isEditing;
	
	/**
	 * 名片
	 */
	private ImageView cardImage;
	private int nameCardId;
	private String nameCardPicture;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.profile_add_or_edit_email);
		super.onCreate(savedInstanceState);

		this.emailInput = (EditText) findViewById(R.id.input_email);
		this.cardImage = (ImageView)findViewById(R.id.card_image);
		this.nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		this.nameCardPicture = getIntent().getStringExtra("extra_editNameCardPic");
		
		String emailStr = getIntent().getStringExtra("extra_email");
		resultIntent.putExtra("result_emailType", getIntent().getStringExtra("extra_emailType"));
		// Editing means a non-empty email was passed; this one flag sets both the prefill and the
		// title.
		this.isEditing = StringUtils.isNotEmpty(emailStr);
		
		if (isEditing) {
			this.emailInput.setText(emailStr);
		}
		
		
		if (isEditing) {
			getNavigationBarHelper().titleView.setText(R.string.text_profile_text_edit_email);
		} else {
			getNavigationBarHelper().titleView.setText(R.string.text_add_new_email);
		}
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().leftImageButton.setImageResource(R.drawable.nav_control_back);
		getNavigationBarHelper().leftImageButton.setOnClickListener(getActivityHelper().backClickListener);
		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before the check, so input of only spaces is rejected with a toast and
				// the screen stays open.
				String emailString = emailInput.getText().toString().trim();
				// 核查空值
				if (StringUtils.isEmpty(emailString)) {
					Toast.makeText(ProfileAddOrEditEmailActivity.this,
							getString(R.string.text_input_can_not_be_empty),
							Toast.LENGTH_SHORT).show();
					return;						
				}
				
				resultIntent.putExtra("result_email", emailString);
				setResult(Activity.RESULT_OK, resultIntent);
				
				finishWithSlide();
			}
		});
		
		// The cast requires the input_email view in the layout to be an AutoCompleteTextView.
		this.getActivityHelper().setupEmailAutoComplete((AutoCompleteTextView)this.emailInput);
		
		//名片封面
		mNameCardImageLoader.loadNameCardImage(cardImage, R.drawable.namecard, nameCardId, ImageUrlUtils.toDisplayUrl(nameCardPicture),
							-1, -1);
	}

	
}

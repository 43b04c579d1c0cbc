/*
 * Lets the user add or edit a QQ value and returns it to the caller as "result_qq". onCreate
 * treats a non-empty "extra_qq" as edit mode: it prefills the field and picks the edit title. The
 * Save button trims the input, rejects an empty value with a toast, and otherwise finishes with
 * RESULT_OK.
 */
package com.quadavik;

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

/**
 * 修改或者添加Qq
 */
public class ProfileAddOrEditQQActivity extends AbstractBaseActivity {

	private ImageView cardImage;
	private EditText qqInput;
	
	private Intent resultIntent = new Intent();
	private boolean isEditing;
	
	private String nameCardPicUrl;
	private int nameCardId;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.profile_add_or_edit_qq);
		super.onCreate(savedInstanceState);
		
		qqInput = (EditText)findViewById(R.id.input_qq);
		cardImage = (ImageView)findViewById(R.id.card_image);
		
		nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		nameCardPicUrl = getIntent().getStringExtra("extra_editNameCardPic");
		
		// 编辑QQ
		String mQq = getIntent().getStringExtra("extra_qq");
		// An absent or empty "extra_qq" both mean add mode.
		isEditing = StringUtils.isNotEmpty(mQq);
		if (isEditing) {
			qqInput.setText(mQq);
			// Puts the cursor after the prefilled text, e.g. at index 9 for a nine-character
			// value.
			qqInput.setSelection(qqInput.getText().toString().length());
		}
		
		// 标题
		if (isEditing) {
			getNavigationBarHelper().titleView.setText(R.string.text_profile_text_edit_qq);
		} else {
			getNavigationBarHelper().titleView.setText(R.string.text_add_new_qq);
		}
		
		// 导航
		getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImage.setVisibility(View.GONE);
        getNavigationBarHelper().rightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightText.setText(R.string.text_save);
        getNavigationBarHelper().rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputQq = qqInput.getText().toString().trim();
				// The value is checked after trimming, so whitespace-only input is rejected and
				// the screen stays open.
				if (StringUtils.isEmpty(inputQq)) {
					Toast.makeText(ProfileAddOrEditQQActivity.this, getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
				} else {
					resultIntent.putExtra("result_qq", inputQq);

					// 设置返回值
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});
        
        // The cast requires input_qq in this layout to be an AutoCompleteTextView; any other
        // EditText would throw ClassCastException here.
        getActivityHelper().setupAutoCompleteText((AutoCompleteTextView)qqInput);
        mNameCardImageLoader.loadImage(cardImage, R.drawable.namecard, nameCardId, ImageUrlUtils.toDisplayUrl(nameCardPicUrl), -1, -1);
	}

}

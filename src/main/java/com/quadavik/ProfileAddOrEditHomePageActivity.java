/*
 * Lets the user add or edit a home page address, prefilled from the launching intent, and returns
 * the trimmed text as the result only when it is non-empty. The title shows add or edit, and a
 * name card image is loaded from the card id and picture passed in.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.ImageUrlUtils;

public class ProfileAddOrEditHomePageActivity extends AbstractBaseActivity{

	// UI
	private EditText homePageInput ;

	
	/**
	 * Stays false unless a non-empty home page extra arrives.
	 */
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
		super.setContentView(R.layout.profile_add_or_edit_home_page);
		super.onCreate(savedInstanceState);

		this.homePageInput = (EditText) findViewById(R.id.input_homepage);
		
		this.cardImage = (ImageView)findViewById(R.id.card_image);
		// -1 when no card id extra is present.
		this.nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		this.nameCardPicture = getIntent().getStringExtra("extra_editNameCardPic");
		
		String homePage = getIntent().getStringExtra("extra_homePage");

		if (StringUtils.isNotEmpty(homePage)) {
			this.isEditing = true;
			this.homePageInput.setText(homePage);
		}
		

		
		if (isEditing) {
			getNavigationBarHelper().titleView.setText(R.string.text_profile_edit_home_page);
		} else {
			getNavigationBarHelper().titleView.setText(R.string.text_profile_add_new_home_page);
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
				// Trimming first means blank input fails the check: a toast is shown and no result
				// is set.
				String homePageString = homePageInput .getText().toString().trim();
				// 核查空值
				if (StringUtils.isEmpty(homePageString)) {
					Toast.makeText(ProfileAddOrEditHomePageActivity.this,
							R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// A new intent is built on each save and carries only the home page extra.
				Intent resultIntent = new Intent().putExtra("result_homePage", homePageString);
				setResult(Activity.RESULT_OK, resultIntent);
				finishWithSlide();
			}
		});
		//名片封面
		mNameCardImageLoader.loadNameCardImage(cardImage, R.drawable.namecard, nameCardId, ImageUrlUtils.toDisplayUrl(nameCardPicture),
							-1, -1);
	}

	
}

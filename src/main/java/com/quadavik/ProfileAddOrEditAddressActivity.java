/*
 * Lets the user enter or change a country, city and street address, prefilled from the launching
 * intent, and returns the three texts as the result when save is tapped. Each field has its own
 * clear button. The title shows add or edit, and a name card image is loaded from the card id and
 * picture passed in.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.ImageUrlUtils;
import com.bellatro.client.android.friend.DialogListeners;

public class ProfileAddOrEditAddressActivity extends AbstractBaseActivity{
	
	// UI
	private EditText countryInput;

	
	private EditText cityInput;
	
	private EditText addressInput;

	
	private ImageButton countryClearButton;

	
	private ImageButton cityClearButton;

	
	private ImageButton addressClearButton;

	
	
	/**
	 * True when the intent carries any country extra, even an empty one; this alone picks the edit
	 * title.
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
		super.setContentView(R.layout.profile_add_or_edit_address);
		super.onCreate(savedInstanceState);

		this.countryInput = (EditText) findViewById(R.id.input_country);
		this.cityInput = (EditText) findViewById(R.id.input_city);
		this.addressInput = (EditText) findViewById(R.id.input_address);
		
		this.countryClearButton = (ImageButton) findViewById(R.id.country_clear);
		this.cityClearButton = (ImageButton) findViewById(R.id.city_clear);
		this.addressClearButton = (ImageButton) findViewById(R.id.address_clear);
		
		this.cardImage = (ImageView)findViewById(R.id.card_image);
		// -1 when the extra is absent; the value goes to the card image loader together with the
		// picture.
		this.nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		this.nameCardPicture = getIntent().getStringExtra("extra_editNameCardPic");
		
		String country = getIntent().getStringExtra("extra_country");
		String city = getIntent().getStringExtra("extra_city");
		String address = getIntent().getStringExtra("extra_address");
		this.isEditing = country != null;
		
		// Only non-empty values prefill, so a null or empty extra leaves the field as the layout
		// defines it.
		if (StringUtils.isNotEmpty(country)) {
			this.countryInput.setText(country);
		}
		
		if (StringUtils.isNotEmpty(city)) {
			this.cityInput.setText(city);
		}
		
		if (StringUtils.isNotEmpty(address)) {
			this.addressInput.setText(address);
		}
		
		DialogListeners.bindClearButton(this.countryInput, this.countryClearButton);
		DialogListeners.bindClearButton(this.cityInput, this.cityClearButton);
		DialogListeners.bindClearButton(this.addressInput, this.addressClearButton);

		if (isEditing) {
			getNavigationBarHelper().titleView.setText(R.string.text_profile_edit_address);
		} else {
			getNavigationBarHelper().titleView.setText(R.string.text_add_new_address);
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
				// No field is checked or trimmed here: empty strings are returned as they are,
				// with RESULT_OK.
				String countryString = countryInput.getText().toString();
				String cityString = cityInput.getText().toString();
				String addressString = addressInput.getText().toString();
				Intent data = new Intent();
				data.putExtra("result_country", countryString);
				data.putExtra("result_city", cityString);
				data.putExtra("result_address", addressString);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		//名片封面
		mNameCardImageLoader.loadNameCardImage(cardImage, R.drawable.namecard, nameCardId, ImageUrlUtils.toDisplayUrl(nameCardPicture),
							-1, -1);
	}

	
}

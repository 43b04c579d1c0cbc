/*
 * Lets the user enter one phone number and sends it back to the calling screen with a phone type
 * key. onCreate reads the intent extras: if "extra_editPhone" is present the screen edits that
 * number with its type locked; otherwise it offers the type keys from "extra_phoneTypeList", and a
 * dialog picks one when there is more than one. The shared resultIntent gets "result_phoneType"
 * during setup or selection and "result_phone" when Save is tapped, and is then returned with
 * RESULT_OK. The name card picture passed by the caller is loaded last.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系电话编辑界面Activity
 */
public class ProfileAddOrEditPhoneActivity extends AbstractBaseActivity {

	private ImageView cardImage;
	private EditText phoneInput;
	private Button typeButton;
	private ImageView arrowImage;
	
	/** 联系电话类型、标签 */
	private String phoneType;
	/**
	 * Labels are appended in phoneTypeList order, one per recognized type key. The selection
	 * dialog uses a position in this list to read the type key at the same position in
	 * phoneTypeList.
	 */
	private final List<String> typeLabels = new ArrayList<String>();
	private List<String> phoneTypeList;
	/**
	 * Built up in steps: the type is set in onCreate or by the dialog, the phone when Save is
	 * tapped. It is only handed to setResult on a successful save.
	 */
	private final Intent resultIntent = new Intent();
	/**
	 * Edit mode is decided only by whether "extra_editPhone" exists, not by its content.
	 */
	private boolean isEditing = false;
	
	/**
	 * Defaults to -1 when the caller passes no id. It is used only for the name card image load at
	 * the end of onCreate.
	 */
	private int nameCardId;
	private String nameCardPicUrl;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.profile_add_or_edit_phone);
		super.onCreate(savedInstanceState);
		
		phoneInput = (EditText)findViewById(R.id.input_phone);
		typeButton = (Button)findViewById(R.id.select_type);
		arrowImage = (ImageView)findViewById(R.id.arrow_right);
		cardImage = (ImageView)findViewById(R.id.card_image);
		
		// 编辑联系电话
		isEditing = getIntent().getStringExtra("extra_editPhone") != null;
		nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		nameCardPicUrl = getIntent().getStringExtra("extra_editNameCardPic");
		// Edit mode maps the given type key to its label. An unrecognized key leaves the button
		// text unchanged, but the key is still returned as the result type.
		if (isEditing) {
			String editPhone = getIntent().getStringExtra("extra_editPhone");
			phoneType = getIntent().getStringExtra("extra_editPhoneType");
			arrowImage.setVisibility(View.GONE);
			if (phoneType.equals("mobilePhone")) {
				typeButton.setText(R.string.text_profile_label_mobile);
			} else if (phoneType.equals("homePhone")) {
				typeButton.setText(R.string.text_profile_label_home_phone);
			} else if (phoneType.equals("officePhone")) {
				typeButton.setText(R.string.text_profile_label_office_phone);
			} else if (phoneType.equals("faxPhone")) {
				typeButton.setText(R.string.text_profile_label_fax_phone);
			} else if (phoneType.equals("otherPhone1st")) {
				typeButton.setText(R.string.text_profile_label_other_phone1);
			} else if (phoneType.equals("otherPhone2nd")) {
				typeButton.setText(R.string.text_profile_label_other_phone2);
			} else if (phoneType.equals("otherPhone3rd")) {
				typeButton.setText(R.string.text_profile_label_other_phone3);
			}
			
			// 开始使用旧有类型电话
			resultIntent.putExtra("result_phoneType", phoneType);
			// No click listener is attached in this branch, so the type of an existing number
			// cannot change.
			typeButton.setClickable(false);
			phoneInput.setText(editPhone);
		} else {
			// Add mode. The list must contain at least one recognized type key, because
			// typeLabels.get(0) below needs a first label.
			phoneTypeList = getIntent().getStringArrayListExtra("extra_phoneTypeList");
			// 根据电话类型生成标签数据
			typeLabels.clear();
			for(String type : phoneTypeList){
				if(type.equals("mobilePhone")){
					typeLabels.add(getString(R.string.text_profile_label_mobile));
				} else if(type.equals("homePhone")){
					typeLabels.add(getString(R.string.text_profile_label_home_phone));
				} else if(type.equals("officePhone")){
					typeLabels.add(getString(R.string.text_profile_label_office_phone));
				} else if(type.equals("faxPhone")){
					typeLabels.add(getString(R.string.text_profile_label_fax_phone));
				} else if(type.equals("otherPhone1st")){
					typeLabels.add(getString(R.string.text_profile_label_other_phone1));
				} else if(type.equals("otherPhone2nd")){
					typeLabels.add(getString(R.string.text_profile_label_other_phone2));
				} else if(type.equals("otherPhone3rd")){
					typeLabels.add(getString(R.string.text_profile_label_other_phone3));
				}
			}
			
			// The first type is the default; it is also written as the initial "result_phoneType"
			// after this block.
			typeButton.setText(typeLabels.get(0));
			// With two or more labels a dialog lets the user switch type. With exactly one, the
			// arrow hint is hidden and the type stays fixed.
			if(typeLabels.size() > 1){
				typeButton.setClickable(true);
				typeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 选择类型Label
						new AlertDialog.Builder(ProfileAddOrEditPhoneActivity.this)
						.setItems(typeLabels.toArray(new String[]{}), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// "which" is the tapped dialog row, so both the label and the type
								// key are taken from that index. Any earlier choice is
								// overwritten.
								typeButton.setText(typeLabels.get(which));
								resultIntent.putExtra("result_phoneType", phoneTypeList.get(which));
								dialog.dismiss();
							}
							
						}).show();
						
					}
				});
			}else{
				arrowImage.setVisibility(View.GONE);
			}
			
			// 开始使用新增的电话
			resultIntent.putExtra("result_phoneType", phoneTypeList.get(0));
		}
		
		
		// 标题
		if (isEditing) {
			getNavigationBarHelper().titleView.setText(R.string.text_profile_text_edit_phone);
		} else {
			getNavigationBarHelper().titleView.setText(R.string.text_add_new_phone);
		}
		
		// 导航
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE); // 总是显示左边的导航按钮
		getNavigationBarHelper().leftImage.setImageResource(R.drawable.nav_control_back);
        getNavigationBarHelper().leftImage.setOnClickListener(getActivityHelper().backClickListener);
        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImage.setVisibility(View.GONE);
		getNavigationBarHelper().rightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightText.setText(R.string.text_save);
        getNavigationBarHelper().rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputPhone = phoneInput.getText().toString().trim();
				// The input is trimmed first, so an entry of only spaces counts as empty and the
				// screen stays open.
				if (StringUtils.isEmpty(inputPhone)) {
					Toast.makeText(ProfileAddOrEditPhoneActivity.this.getMainActivity(), R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				} else {
					resultIntent.putExtra("result_phone", inputPhone);

					// 设置返回值
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});
        
        // Shows the caller's name card picture by id and display URL, with R.drawable.namecard
        // passed as the fallback image.
        mNameCardImageLoader.loadImage(cardImage, R.drawable.namecard, nameCardId, ImageUrlUtils.toDisplayUrl(nameCardPicUrl), -1, -1);
	}

}

/*
 * Collects a new group's name, type and introduction. Type selection and submission are handled by
 * TypeClickListener and SubmitClickListener, which read and write the package-private fields
 * nameInput, introInput, typeButton and groupType directly. groupType stays -1 until a type is
 * picked, and submission is refused while it is -1.
 */
package com.quadavik;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellatro.client.android.app.AbstractBaseActivity;

/**
 * 群基本信息
 */
public class CreateGroupInfoActivity extends AbstractBaseActivity {

	/** 群名称 */
	EditText nameInput;
	/** 群分类 */
	Button typeButton;
	/** 选中分类ID */
	int groupType = -1;
	/** 群介绍 */
	EditText introInput;
	/** 提交申请 */
	private Button submitButton;

	/**
	 * Built during field initialisation with this activity. The listeners only use it after
	 * onCreate has looked up the views.
	 */
	private final View.OnClickListener submitListener = new SubmitClickListener(this);
	
	private final View.OnClickListener typeListener = new TypeClickListener(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.create_group_info);

		super.onCreate(savedInstanceState);

		nameInput = (EditText) findViewById(R.id.input_name);
		typeButton = (Button) this.findViewById(R.id.button_type);
		introInput = (EditText) this.findViewById(R.id.input_intro);

		submitButton = (Button) findViewById(R.id.submit_button);

		// 设置提示项
		SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.hint_create_group_info_name));
		// Shrinks characters 3 to 6 of the hint to 80% size. Each hint string must be at least 7
		// characters long, or setSpan throws IndexOutOfBoundsException.
		ssb.setSpan(new RelativeSizeSpan(0.8f), 3, 7, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameInput.setHint(ssb);
		
		ssb = new SpannableStringBuilder(getString(R.string.hint_create_group_info_type));
		ssb.setSpan(new RelativeSizeSpan(0.8f), 3, 7, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		typeButton.setHint(ssb);
		
		ssb = new SpannableStringBuilder(getString(R.string.hint_create_group_info_intro));
		ssb.setSpan(new RelativeSizeSpan(0.8f), 3, 7, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		introInput.setHint(ssb);

		typeButton.setOnClickListener(typeListener);
		submitButton.setOnClickListener(submitListener);

		// 更新标题
		getNavigationBarHelper().titleView.setText(R.string.text_groups);
		getNavigationBarHelper().showBackButton();
		// INVISIBLE rather than GONE, so the right button still takes up its space in the
		// navigation bar.
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 3;
	}
}

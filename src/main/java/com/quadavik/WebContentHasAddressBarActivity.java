/*
 * Adds an editable address bar to the inherited web content screen. Go loads the trimmed typed
 * text and stores it as the current url, and each resume copies that url back into the field.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Web内容查看
 */
public class WebContentHasAddressBarActivity extends WebContentActivity {

	private EditText addressInput;
	private Button goButton;
	
	@Override
	public int getLayoutResId() {
		return R.layout.web_content_has_addressbar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
		
		addressInput = (EditText)findViewById(R.id.input);
		goButton = (Button)findViewById(R.id.button_go);
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inherited url field is written first, so onResume shows what was last
				// loaded.
				url = addressInput.getText().toString().trim();
				webView.loadUrl(url);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		addressInput.setText(url);
	}
}

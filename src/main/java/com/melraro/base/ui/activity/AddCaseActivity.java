package com.melraro.base.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Adding a case; its real screen lies outside this source. Shows its title.
 */
public class AddCaseActivity extends BaseActivity {

	@Override
	protected void onInit(Bundle savedInstanceState) {
		TextView text = new TextView(this);
		text.setText(getTitle());
		setContentView(text);
	}
}

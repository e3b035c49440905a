package com.melraro.base.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A case's details; its real screen lies outside this source. Shows the casename extra (else its
 * title).
 */
public class CaseDetailActivity extends BaseActivity {

	@Override
	protected void onInit(Bundle savedInstanceState) {
		String name = getIntent().getStringExtra("casename");
		TextView text = new TextView(this);
		text.setText(name != null ? name : getTitle());
		setContentView(text);
	}
}

package com.melraro.base.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melraro.base.R;

/**
 * A screen whose layout includes @layout/top_bar: a back button, the title and a scan button
 * that starts hidden.
 */
public class BaseNavigateActivity extends BaseActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The "title" extra may be a String or any CharSequence.
		CharSequence title = getIntent().getCharSequenceExtra("title");
		TextView titleView = (TextView) findViewById(R.id.top_title);
		if (titleView != null) {
			titleView.setText(title != null ? title : getTitle());
		}
	}

	/** Wired by android:onClick on top_back. */
	public void onClickTopBack(View view) {
		finish();
	}

	public void setScanVisibility(boolean visible) {
		View scan = findViewById(R.id.top_scan);
		if (scan != null) {
			scan.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Wired by android:onClick on top_scan: asks a barcode scanner app, answered on request 0. */
	public void onClickScan(View view) {
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
		} catch (ActivityNotFoundException e) {
			showToast("未找到扫一扫程序");
		}
	}

	public void onClick(View view) {
	}
}

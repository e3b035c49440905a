/*
 * Serves a list of items to a ListView. setData replaces the whole list with a copy, and getView
 * builds or reuses a plain TextView row for each position. MyCase items show their title and any
 * other item shows its String.valueOf text, so the adapter works for other element types as well.
 */
package com.melraro.base.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melraro.base.model.MyCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the case list: each shows its case's title.
 */
public class MyCaseAdapter<T> extends BaseAdapter {
	private final Context context;
	private List<T> data = new ArrayList<>();

	public MyCaseAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> data) {
		// Copies the caller's list, so later changes to that list do not reach the adapter, and
		// null becomes an empty list. It does not call notifyDataSetChanged, so the caller must do
		// that.
		this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only because every row this adapter creates is a TextView.
		TextView row = (TextView) convertView;
		if (row == null) {
			// Padding is 12dp turned into pixels. At density 2.0, pad is 24 px, the left padding
			// is 24 + 8 = 32 px and the minimum height is 96 px.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row = new TextView(context);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setPadding(pad + pad / 3, pad, pad, pad);
			row.setMinHeight(pad * 4);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		T item = getItem(position);
		row.setText(item instanceof MyCase ? ((MyCase) item).title : String.valueOf(item));
		return row;
	}
}

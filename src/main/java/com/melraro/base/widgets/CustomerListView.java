package com.melraro.base.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. The header is list position
 * 0. The footer, while shown, asks OnLoadListener.onLoad once when it scrolls into view.
 */
public class CustomerListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener { void onRefresh(); }

	public interface OnLoadListener { void onLoad(); }

	private final TextView header;
	private final TextView footer;
	private final int threshold;
	private final int touchSlop;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private boolean refreshing;
	private boolean pulling;
	private boolean loading;
	private float startY = -1;
	private int headerHeight;

	public CustomerListView(Context context) {
		this(context, null);
	}

	public CustomerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = label(context, "下拉刷新");
		header.setHeight(0);
		addHeaderView(header, null, false);
		// The footer text sits in a wrapper, so a GONE footer takes no room in the list.
		LinearLayout wrapper = new LinearLayout(context);
		footer = label(context, "正在加载...");
		footer.setVisibility(View.GONE);
		wrapper.addView(footer, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(wrapper, null, false);
		setOnScrollListener(this);
	}

	private TextView label(Context context, String text) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		view.setPadding(0, threshold / 5, 0, threshold / 5);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/** Closes the header after a refresh. */
	public void onRefreshComplete() {
		refreshing = false;
		setHeader(0, "下拉刷新");
	}

	public void setFooterVisibility(int visibility) {
		footer.setVisibility(visibility);
		loading = false;
	}

	/** New data may bring the footer into view again, so it may ask for the next page. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					loading = false;
				}
			});
		}
	}

	private void setHeader(int height, String text) {
		headerHeight = height;
		header.setHeight(height);
		header.setText(text);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshing || refreshListener == null || startY < 0) {
				// startY is set once the list is back at the top during this gesture.
				startY = startY < 0 && atTop() ? ev.getY() : startY;
				break;
			}
			float dy = ev.getY() - startY;
			if (!pulling && dy > touchSlop) {
				// From here the gesture pulls the header, so the list drops its own scroll or tap.
				pulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling) {
				int height = Math.max(0, (int) (dy / 2));
				setHeader(height, height > threshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pulling) {
				pulling = false;
				if (headerHeight > threshold) {
					refreshing = true;
					setHeader(threshold, "正在刷新...");
					refreshListener.onRefresh();
				} else {
					setHeader(0, "下拉刷新");
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		if (!loading && loadListener != null && footer.getVisibility() == View.VISIBLE
				&& visibleCount > 0 && firstVisible + visibleCount - 1 >= totalCount - 1) {
			loading = true;
			loadListener.onLoad();
		}
	}
}

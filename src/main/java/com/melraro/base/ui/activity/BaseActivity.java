package com.melraro.base.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melraro.base.R;

/**
 * Base of the case screens: onInit in place of onCreate, a header (leftImg, centreText, rightImg),
 * a pull-to-refresh list (pull_listview) with its empty view (empty), and a paged loadData().
 */
public class BaseActivity extends Activity {
	protected Activity mActivity = this;
	protected PullToRefreshListView pull_listview;
	protected ListView listview;
	protected View mEmptyView;
	protected int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit(savedInstanceState);
	}

	protected void onInit(Bundle savedInstanceState) {
	}

	public void setLeftBtnBg(int res, View.OnClickListener listener) {
		setHeaderButton(R.id.leftImg, res, listener);
	}

	public void setRightBtnBg(int res, View.OnClickListener listener) {
		setHeaderButton(R.id.rightImg, res, listener);
	}

	public void setCentreTextView(int res) {
		((TextView) findViewById(R.id.centreText)).setText(res);
	}

	private void setHeaderButton(int id, int res, View.OnClickListener listener) {
		View button = findViewById(id);
		button.setBackgroundResource(res);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	protected void initPullView() {
		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		listview = pull_listview.getRefreshableView();
		mEmptyView = findViewById(R.id.empty);
		pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		// This library version tells no refresh listener about setRefreshing(); load for it here.
		pull_listview.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
					loadData();
				}
			}
		});
	}

	protected void setViewMode(PullToRefreshBase.Mode mode) {
		pull_listview.setMode(mode);
	}

	protected void loadData() {
	}

	/** Ends the refresh and shows the list again in place of the empty view. */
	protected void onRefreshComplete() {
		if (pull_listview != null) {
			pull_listview.onRefreshComplete();
			pull_listview.setVisibility(View.VISIBLE);
		}
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/** Shows the empty view in place of the list. */
	protected void nodataStatus() {
		if (pull_listview != null) {
			pull_listview.setVisibility(View.GONE);
		}
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/** A task that shows its message in a progress dialog while it runs (none when null). */
	protected abstract class MyAsyncTask extends AsyncTask<Object, Void, Object> {
		private final String message;
		private ProgressDialog progressDialog;

		protected MyAsyncTask(String message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			if (message != null) {
				progressDialog = ProgressDialog.show(mActivity, null, message, true, false);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}

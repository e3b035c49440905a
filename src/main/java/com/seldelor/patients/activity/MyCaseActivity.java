/*
 * Shows the user's cases as a paged list backed by myCaseList, which the adapter is handed again
 * after every change. onInit builds the views and loads the first page. AsyncLoaddata fetches the
 * page held in the inherited page counter off the main thread, then replaces or extends myCaseList
 * and advances page on the main thread. A row click opens the case detail screen; a long press
 * asks for confirmation, after which AsyDelRecord deletes the case on the server and drops it from
 * myCaseList. onResume reloads from page 1 only when GlobalFlag.needRefreshCaseList has been set.
 */
package com.seldelor.patients.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.img.download.GlobalFlag;
import com.seldelor.patients.R;
import com.melraro.base.model.MyCase;
import com.melraro.base.net.service.CaseJsonService;
import com.melraro.base.ui.activity.AddCaseActivity;
import com.melraro.base.ui.activity.BaseActivity;
import com.melraro.base.ui.activity.CaseDetailActivity;
import com.melraro.base.ui.adapter.MyCaseAdapter;
import com.melraro.base.utils.DialogUtil;
import com.melraro.base.utils.IntentUtil;
import com.melraro.base.utils.LogUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.ToastUtil;

import java.util.ArrayList;

/**
 * The case list: pages load from mCaseJsonService, a click opens the detail screen and a long
 * press offers deletion.
 */
@SuppressLint("NewApi")
public class MyCaseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "MyCaseActivity";
    /**
     * Shown list; it is given myCaseList itself, so every change to that list is followed by
     * setData and notifyDataSetChanged.
     */
    private MyCaseAdapter<MyCase> mAdapter;
    /**
     * Kept in a field so the confirm button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;
    private CaseJsonService mCaseJsonService;
    /**
     * Every case loaded so far across pages, in the order the server returned them; list view
     * positions map onto it shifted by one.
     */
    private ArrayList<MyCase> myCaseList;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.mycase);
        // 隐藏actionbar
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mCaseJsonService = new CaseJsonService(mActivity);
        myCaseList = new ArrayList<>();
        initView();
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initHeaderView();
        initPullView();
        mEmptyView.setOnClickListener(this);
        setViewMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new MyCaseAdapter<>(mActivity);
        listview.setAdapter(mAdapter);

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        listview.setOnItemClickListener(this);
    }

    //初始化头部
    private void initHeaderView() {
        setLeftBtnBg(R.drawable.button_back_selector, this);
        setRightBtnBg(R.drawable.top_add, this);
        setCentreTextView(R.string.medicarecase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current case in GlobalFlag is cleared each time this list comes back to the front.
        GlobalFlag.cur_caseName = null;
        GlobalFlag.cur_caseid = 0;
        if (GlobalFlag.needRefreshCaseList) {
            // The flag is reset before the refresh starts, so one request for a refresh leads to a
            // single reload.
            GlobalFlag.needRefreshCaseList = false;
            // Page 1 makes onPostExecute replace myCaseList instead of appending to it.
            page = 1;
            pull_listview.setRefreshing(true);
        }
    }

    @Override
    protected void loadData() {
        new AsyncLoaddata().execute();
    }

    //网络加载数据
    private class AsyncLoaddata extends AsyncTask<Void, Void, ArrayList<MyCase>> {
        @Override
        protected ArrayList<MyCase> doInBackground(Void... params) {
            return mCaseJsonService.getMycaseList(page);
        }

        @Override
        protected void onPostExecute(ArrayList<MyCase> caseList) {
            super.onPostExecute(caseList);
            onRefreshComplete();
            // An empty first page means there are no cases, so the empty state is shown. An empty
            // later page means the end was reached: page is left unchanged, so the next load asks
            // for the same page again.
            if (page == 1) {
                if (caseList == null || caseList.size() == 0) {// 第一次调用获取空值
                    nodataStatus();
                    return;
                }
            } else {
                if (caseList == null || caseList.size() == 0) {
                    return;
                }
            }
            if (page == 1) {
                myCaseList.clear();
            }
            // page now names the next page to fetch. For example, a first page of ten cases leaves
            // page at 2 and myCaseList holding those ten.
            page++;
            myCaseList.addAll(caseList);
            mAdapter.setData(myCaseList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImg) {
            finish();
        } else if (v.getId() == R.id.empty) {
            // A reload from the empty view starts from the first page, as a pull down does.
            page = 1;
            loadData();
        } else if (v.getId() == R.id.rightImg) {
            IntentUtil.activityForward(this, AddCaseActivity.class, null, false);
        }
    }

    /**
     * 列表项单击响应，跳转详情页
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (myCaseList == null || myCaseList.size() == 0) {
            return;
        }
        // List positions are one ahead of myCaseList: position 1 is index 0, and position 0 or any
        // position past the last case is ignored.
        int index = position - 1;
        LogUtil.d(TAG, "onItemClick==position is " + position + ",index is " + index);
        if (index < 0 || index >= myCaseList.size()) {
            return;
        }
        String case_id = myCaseList.get(index).case_id;
        String title = myCaseList.get(index).title;
        Bundle b = new Bundle();
        b.putString("case_id", case_id);
        b.putString("casename", title);
        b.putBoolean("need_show_editview", true);
        IntentUtil.activityForward(mActivity, CaseDetailActivity.class, b, false);
    }

    // 点击删除的对话框
    private void confirmDelete(int position) {
        // Same shift as in onItemClick: the long-pressed position minus one.
        final int index = position - 1;
        if (index < 0 || index >= myCaseList.size()) {
            return;
        }
        // The item is captured now, so the dialog acts on the case that was pressed.
        final MyCase item = myCaseList.get(index);
        String message = "您确定要删除吗";
        dialog = DialogUtil.showConfirmCancelDialog(mActivity, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "删除数据==position is " + index + ",病历名称 is " + item.title);
                dialog.dismiss();
                // The case is removed from myCaseList by its id once the server confirms, since
                // another delete or a reload may have moved it by then.
                new AsyDelRecord(null, item.case_id).execute(item.case_id);
            }
        });
    }

    /**
     * 删除列表中所有重复项
     *
     * @param list 需要去重列表
     */
    public static ArrayList<MyCase> removeDuplicate(ArrayList<MyCase> list) {
        // Keeps the first item for each title. For each i, j scans from the end down to i+1 and
        // removes later items with the same title, so a removal never shifts an index still to be
        // visited. For example, titles A,B,A,A lose indexes 3 and then 2, leaving A,B. Later items
        // whose title fails StringUtil.checkStr are kept. The list passed in is changed and
        // returned.
        for (int i = 0; i < list.size() - 1; i++) {
            String title1 = list.get(i).title;
            for (int j = list.size() - 1; j > i; j--) {
                String title2 = list.get(j).title;
                if (StringUtil.checkStr(title2) && title2.equals(title1)) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    //删除病例数据
    private class AsyDelRecord extends MyAsyncTask {
        String caseId;

        protected AsyDelRecord(String msg, String caseId) {
            super(msg);
            this.caseId = caseId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            mCaseJsonService.setNeedShowCache(false);
            // params[0] is the same case id that was passed to the constructor; the service's
            // answer comes back as a Boolean.
            return mCaseJsonService.delItemOfCase((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            LogUtil.d(TAG, "删除数据==result is " + result);
            boolean isDel = (Boolean) result;
            if (isDel) {
                LogUtil.d(TAG, "删除数据==(Boolean)result is " + result);
                // Every entry with this case id is removed. The walk goes backwards so a removal
                // doesn't shift entries still to be checked.
                for (int i = myCaseList.size() - 1; i >= 0; i--) {
                    if (caseId.equals(myCaseList.get(i).case_id)) {
                        myCaseList.remove(i);
                    }
                }

                mAdapter.setData(myCaseList);
                mAdapter.notifyDataSetChanged(); // 重置listAdapter

                // Deleting the last loaded case shows the empty state, as an empty first page
                // does.
                if (myCaseList == null || myCaseList.size() <= 0) {
                    nodataStatus();
                }
            } else {
                // On failure myCaseList is left as it was.
                ToastUtil.showToast(mActivity, 0, "删除失败", false);
            }
        }
    }
}

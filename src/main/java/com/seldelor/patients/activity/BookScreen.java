/*
 * Shows a paged list of bookable doctors that can be narrowed by hospital and by a two-level
 * office choice. loadData builds a GET query from the page number and the hospital, parent office
 * and office codes. doSuccess parses the answer into BookDoctor objects that BookDoctorAdatper
 * renders, and the shared flag field tells doSuccess whether the answer is that list or a
 * hospital's office tree. The hospital comes back from SelectProvinceScreen through
 * onActivityResult, while the office is picked on two linked wheels built by showWheel and
 * confirmed in onClickWheelButton. Both filter labels feed one text watcher, so any change to them
 * restarts the list at page one.
 */
package com.seldelor.patients.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.seldelor.patients.R;
import com.melraro.base.activity.AddDoctorScreen;
import com.melraro.base.activity.SelectProvinceScreen;
import com.melraro.base.activity.base.BaseNomalActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.BookDoctor;
import com.melraro.base.utils.CallbackImplements;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.utils.SyncImageLoader;
import com.melraro.base.widgets.CustomerListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the host menu's event handler so BottomMenuScreen can call doAction to clear every
 * filter.
 */
public class BookScreen extends BaseNomalActivity implements
        BottomMenuScreen.EventHandler {
    /**
     * Request code for the hospital picker; onActivityResult reads the picked hospital only for
     * this code.
     */
    private static final int SELECT_PROVINCE_REQUEST = 0;
    private RelativeLayout layout;
    CustomerListView customerListView = null;
    BookDoctorAdatper doctorAdapter = null;
    /**
     * Backing list shared by reference with doctorAdapter, so doSuccess edits it in place and then
     * notifies the adapter.
     */
    List<BookDoctor> doctorList = new ArrayList<BookDoctor>();
    private TextView hospitalTextView = null;
    private TextView officeTextView = null;
    /**
     * Filter codes sent by loadData, which leaves an empty or null code out of the query.
     * pofficeCode and officeCode are set together in onClickWheelButton and cleared whenever the
     * hospital changes.
     */
    private String hospitalCode;
    private String pofficeCode;
    private String officeCode;
    private View multipleWheelView;
    private WheelView officeWheelView;
    private WheelView pofficeWheelView;
    /**
     * True while the parent-office wheel is being flung, so its change listener skips rebuilding
     * the office wheel until scrolling ends.
     */
    private boolean scrolling = false;
    /**
     * These start as empty arrays so the length checks in doSuccess and updateOffice work before
     * any office answer arrives.
     */
    private String offices[][] = new String[0][0];
    private String officeIds[][] = new String[0][0];
    private String poffices[] = new String[0];
    private String pofficeIds[] = new String[0];
    /**
     * Host screen, set in onCreate only when this activity runs inside a BottomMenuScreen; its
     * bottom buttons are shown or hidden by filter state.
     */
    private BottomMenuScreen parent;
    /**
     * Set to "office" after onClickSelectOffice starts its request, and reset to empty by loadData
     * and by doSuccess; doSuccess treats any other value as a doctor-list answer.
     */
    private String flag = "";
    /**
     * Page number sent with the next list request, starting at 1; nextPageData raises it, and
     * refreshes and filter changes reset it.
     */
    private int page = 1;
    /**
     * Stays 1 until the first refresh or filter change sets it to 0; together with page 1 it makes
     * loadData pass true as the task's second argument.
     */
    private int firstRender = 1;
    /**
     * Page name reported to StatService in onResume and onPause.
     */
    private String pageName = "预约列表页";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book);
        layout = (RelativeLayout) findViewById(R.id.book_layout);
        hospitalTextView = (TextView) findViewById(R.id.book_hospital);
        officeTextView = (TextView) findViewById(R.id.book_office);
        customerListView = (CustomerListView) findViewById(R.id.book_listview);
        // Pull-to-refresh restarts at page one; onRefreshComplete is called right away here and
        // again by doSuccess, doFailed and doError.
        customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                firstRender = 0;
                loadData();
                customerListView.onRefreshComplete();
            }
        });
        // Reaching the end of the list asks for the next page.
        customerListView.setOnLoadListener(new CustomerListView.OnLoadListener() {
            @Override
            public void onLoad() {
                nextPageData();
            }
        });
        doctorAdapter = new BookDoctorAdatper(this, doctorList);
        customerListView.setAdapter(doctorAdapter);
        customerListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Every row built by getView carries its ViewHolder as its tag, which is
                        // how the click finds the doctor. The extra named doctorId carries the
                        // row's user id, and the price extra is the plain text shown in the row.
                        ViewHolder h = (ViewHolder) view.getTag();
                        Intent intent = new Intent(BookScreen.this,
                                DoctorInfoScreen.class);
                        intent.putExtra("doctorId", h.userId);
                        intent.putExtra("doctorPrice", h.price.getText()
                                .toString());
                        startActivity(intent);
                    }
                });
        // One watcher serves both filter labels, so setting either label's text in code reloads
        // the list, as onActivityResult, onClickWheelButton and doAction do.
        TextWatcher listen = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s,
                    int start,
                    int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                    int start,
                    int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filters changed, so the list restarts at page one, and firstRender 0 keeps
                // this from counting as the first load.
                page = 1;
                firstRender = 0;
                loadData();
                // The host's bottom buttons are hidden while no hospital and no office is chosen,
                // and shown once either one is.
                if (StringUtil.isEmpty(hospitalTextView.getText().toString())
                        && StringUtil.isEmpty(officeTextView.getText()
                                .toString())) {
                    parent.setAllVisibility(View.GONE);
                } else {
                    parent.setAllVisibility(View.VISIBLE);
                }
            }
        };
        hospitalTextView.addTextChangedListener(listen);
        officeTextView.addTextChangedListener(listen);
        // Initial load, made with page 1 and firstRender 1.
        loadData();

        // Only when hosted in BottomMenuScreen does this screen register itself, so that the host
        // can call doAction.
        if (this.getParent() instanceof BottomMenuScreen) {
            parent = (BottomMenuScreen) this.getParent();
            parent.setEventHandler(this);
        }
    }

    @Override
    protected void onResume() {
        // Reapplies the host's button visibility each time the screen returns, using the same rule
        // as the text watcher.
        if (StringUtil.isEmpty(hospitalTextView.getText().toString())
                && StringUtil.isEmpty(officeTextView.getText().toString())) {
            parent.setAllVisibility(View.GONE);
        } else {
            parent.setAllVisibility(View.VISIBLE);
        }
        super.onResume();
        // Paired with StatService.onPageEnd in onPause under the same page name.
        StatService.onPageStart(BookScreen.this, pageName);
    }

    /**
     * 加载预约医生列表
     */
    private void loadData() {
        // With no network nothing is requested, and flag is left as it was.
        if (NetworkUtil.isNetworkAvailable(this)) {
            String params = "";
            // Example: page 2 with hospital H and office O but no parent office gives
            // ?page=2&hospital=H&office=O after the list path.
            if (StringUtil.isNotEmpty(hospitalCode)) {
                params += "&hospital=" + hospitalCode;
            }
            if (StringUtil.isNotEmpty(pofficeCode)) {
                params += "&poffice=" + pofficeCode;
            }
            if (StringUtil.isNotEmpty(officeCode)) {
                params += "&office=" + officeCode;
            }
            // The second argument is true only when page is 1 and firstRender is still 1, that is,
            // before any refresh or filter change.
            TimeConsumingTask task = new TimeConsumingTask(this,
                    (page == 1 && firstRender == 1));
            task.execute(ServiceConstants.BASEURL
                    + ServiceConstants.GET_BOOK_DOCTOR_LIST + "?page=" + page
                    + params, null, "正在加载...", "GET");
            // Clearing flag marks the pending answer as a doctor list for doSuccess.
            flag = "";
        }
    }

    private void nextPageData() {
        // Without a network loadData requests nothing, so the page stays where it is.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The page is raised before loadData so the request asks for the following page;
            // doSuccess appends every answer whose page is not 1.
            this.page = this.page + 1;
            this.loadData();
        }
    }

    @Override
    protected void doFailed(Object result) {
        // Closes the list's refresh state so a failed request does not leave it open.
        if (customerListView != null) {
            customerListView.onRefreshComplete();
        }
        super.doFailed(result);
    }

    @Override
    protected void doError() {
        // Does the same for request errors.
        if (customerListView != null) {
            customerListView.onRefreshComplete();
        }
        super.doError();
    }

    @Override
    protected void doSuccess(Object result) {
        // flag tells the two kinds of answer apart. It is cleared at once so that a later list
        // answer is not parsed as offices.
        if ("office".equals(flag)) {
            flag = "";
            if (result != null) {
                JSONObject json = (JSONObject) result;
                try {
                    // The four arrays are parallel: index i of poffices and pofficeIds, and row i
                    // of offices and officeIds, all describe the same parent office. An answer with
                    // no office empties them, so no office of an earlier hospital is offered.
                    JSONArray array = json.getJSONArray("offices");
                    if (array.length() > 0) {
                        poffices = new String[array.length()];
                        pofficeIds = new String[array.length()];
                        offices = new String[array.length()][];
                        officeIds = new String[array.length()][];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject office = array.getJSONObject(i);
                            poffices[i] = office.getString("title");
                            pofficeIds[i] = office.getString("id");
                            // The children of each parent office become row i; a parent with no
                            // children gets an empty row.
                            JSONArray children = office.getJSONArray("children");
                            String[] offices = new String[children.length()];
                            String[] officeIds = new String[children.length()];
                            for (int j = 0; j < children.length(); j++) {
                                offices[j] = children.getJSONObject(j)
                                        .getString("title");
                                officeIds[j] = children.getJSONObject(j)
                                        .getString("id");
                            }
                            this.offices[i] = offices;
                            this.officeIds[i] = officeIds;
                        }
                    } else {
                        poffices = new String[0];
                        pofficeIds = new String[0];
                        offices = new String[0][0];
                        officeIds = new String[0][0];
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The wheels appear only when at least one parent office came back. showWheel runs
                // first because it inflates new WheelViews and reassigns the fields the next lines
                // use.
                if (offices.length != 0) {
                    this.showWheel();
                    pofficeWheelView
                            .setViewAdapter(new OfficeAdapter(this, poffices));
                    pofficeWheelView.setCurrentItem(0);
                    // An existing label of the form parent-child preselects the matching parent.
                    // If titles repeat, the last match wins; with no match, item 0 stays selected.
                    if (StringUtil.isNotEmpty(officeTextView.getText()
                            .toString())) {
                        String pofficeString = officeTextView.getText()
                                .toString().split("-")[0];
                        // 选择大科室
                        int index = 0;
                        for (String str : poffices) {
                            if (pofficeString.equals(str)) {
                                pofficeWheelView.setCurrentItem(index);
                            }
                            index++;
                        }
                    }
                    // Fills the office wheel from the row of the chosen parent.
                    this.updateOffice(officeWheelView, offices,
                            pofficeWheelView.getCurrentItem());
                }
            }
        } else {
            JSONObject json = (JSONObject) result;
            try {
                // This local page comes from the answer and shadows the field, so the answer's own
                // page number decides whether the list is replaced.
                int page = json.getInt("page");
                // size is read only so that an answer without it throws and is skipped by the
                // catch.
                json.getInt("size");
                int total = json.getInt("total");
                JSONArray array = json.getJSONArray("list");
                // Page 1 replaces the list; any other page is appended to it.
                if (page == 1) {
                    doctorList.clear();
                }
                for (int i = 0; i < array.length(); i++) {
                    BookDoctor doctor = new BookDoctor();
                    doctor.setDoctorId(array.getJSONObject(i).getString(
                            "doctor_id"));
                    doctor.setUserId(array.getJSONObject(i).getString("user_id"));
                    if (!array.getJSONObject(i).isNull("userinfo")) {
                        doctor.setUserName(array.getJSONObject(i).getJSONObject(
                                "userinfo").getString("realname"));
                        doctor.setHead(array.getJSONObject(i).getJSONObject(
                                "userinfo").getString("head"));
                    }
                    // hospital may arrive as null or as the empty array text "[]" instead of an
                    // object; either case leaves the doctor's hospital unset.
                    if (!(array.getJSONObject(i).isNull("hospital") || "[]"
                            .equals(array.getJSONObject(i).getString("hospital")))) {
                        doctor.setHospital(array.getJSONObject(i)
                                .getJSONObject("hospital").getString("title"));
                    }
                    // The phone price needs both a price and a unit. DecimalFormat ##0 rounds to a
                    // whole number, so "30.00" with unit "10" gives 30元 followed by /10分钟 in a
                    // second font colour.
                    if (!(array.getJSONObject(i).isNull("tel_price") || array
                            .getJSONObject(i).isNull("tel_unit"))) {
                        String price = array.getJSONObject(i).getString(
                                "tel_price");
                        String unit = array.getJSONObject(i).getString(
                                "tel_unit");
                        String talkPrice = "<font color='#FF78C1'>"
                                + new DecimalFormat("##0").format(Float
                                        .parseFloat(price)) + "元</font>"
                                + "<font color='#CCCCCC'>/" + unit
                                + "分钟</font>";
                        // A price that rounds to 0, such as "0.4", shows the not-yet-priced text
                        // instead of 0元.
                        if ("0".equals(new DecimalFormat("##0").format(Float
                                .parseFloat(price)))) {
                            talkPrice = "<font color='#CCCCCC'>暂未定价</font>";
                        }
                        doctor.setPrice(talkPrice);
                    } else {
                        doctor.setPrice("<font color='#CCCCCC'>暂未定价</font>");
                    }
                    // The message price works the same way but is priced per month.
                    if (!(array.getJSONObject(i).isNull("talk_price"))) {
                        String price = array.getJSONObject(i).getString(
                                "talk_price");
                        String talkPrice = "<font color='#FF78C1'>"
                                + new DecimalFormat("##0").format(Float
                                        .parseFloat(price)) + "元</font>"
                                + "<font color='#CCCCCC'>/月</font>";
                        if ("0".equals(new DecimalFormat("##0").format(Float
                                .parseFloat(price)))) {
                            talkPrice = "<font color='#CCCCCC'>暂未定价</font>";
                        }
                        doctor.setTalkPrice(talkPrice);
                    } else {
                        doctor.setTalkPrice("<font color='#CCCCCC'>暂未定价</font>");
                    }
                    doctor.setStartTime(array.getJSONObject(i).getString(
                            "start_time"));
                    doctor.setEndTime(array.getJSONObject(i).getString(
                            "end_time"));
                    // Each badge flag is true only when present and equal to 1; null counts as
                    // false.
                    doctor.setBuy(array.getJSONObject(i).isNull("is_buy") ? false
                            : array.getJSONObject(i).getInt("is_buy") == 1);
                    doctor.setTel(array.getJSONObject(i).isNull("is_tel") ? false
                            : array.getJSONObject(i).getInt("is_tel") == 1);
                    doctor.setTry(array.getJSONObject(i).isNull("is_try") ? false
                            : array.getJSONObject(i).getInt("is_try") == 1);
                    if (!(array.getJSONObject(i).isNull("description"))) {
                        doctor.setDescription(array.getJSONObject(i).getString(
                                "description"));
                    }
                    if (!(array.getJSONObject(i).isNull("is_verified"))) {
                        doctor.setIsVerified(array.getJSONObject(i).getString(
                                "is_verified"));
                    }
                    // The rank line is built only when rank is an object, with the departments
                    // added in parentheses in a second font colour. Rank R with parent office A
                    // and office B gives R (A-B); with only office B it gives R (-B).
                    if (!(array.getJSONObject(i).isNull("rank") || "[]"
                            .equals(array.getJSONObject(i).getString("rank")))) {
                        String rank = array.getJSONObject(i)
                                .getJSONObject("rank").getString("title");
                        String depart = "";
                        if (!(array.getJSONObject(i).isNull("poffice") || "[]"
                                .equals(array.getJSONObject(i).getString(
                                        "poffice")))) {
                            depart = array.getJSONObject(i)
                                    .getJSONObject("poffice").getString("title");
                        }
                        if (!(array.getJSONObject(i).isNull("office") || "[]"
                                .equals(array.getJSONObject(i)
                                        .getString("office")))) {
                            depart = depart
                                    + "-"
                                    + array.getJSONObject(i)
                                            .getJSONObject("office")
                                            .getString("title");
                        }
                        rank = rank + " <font color='#CCCCCC'>" + "(" + depart
                                + ")" + "</font>";
                        doctor.setRank(rank);
                    }

                    doctorList.add(doctor);
                }
                if (customerListView != null) {
                    customerListView.onRefreshComplete();
                }
                // The footer that offers more rows stays visible while the server's total exceeds
                // the rows held. With total 25, one page of 10 shows it, and it hides once the
                // third page brings the count to 25.
                if (total > doctorList.size()) {
                    customerListView.setFooterVisibility(View.VISIBLE);
                } else {
                    customerListView.setFooterVisibility(View.GONE);
                }
                // Redraws the rows from the shared list that was just edited.
                doctorAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 选择医院
     */
    public void onClickSelectHospital(View v) {
        // Any open office wheel is removed before the hospital picker opens; the return extra
        // names this screen, and the picker's answer arrives in onActivityResult.
        closeWheel();
        Intent intent = new Intent(this, SelectProvinceScreen.class);
        intent.putExtra("type", "PROVINCE");
        intent.putExtra("title", getText(R.string.hospital));
        intent.putExtra("return", "com.seldelor.patients.activity.BookScreen");
        startActivityForResult(intent, SELECT_PROVINCE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent return_intent) {
        // A cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PROVINCE_REQUEST:
                    // The codes are reset before the labels change, so the loads started by the
                    // text watcher already use the new hospital and no office.
                    hospitalCode = return_intent.getStringExtra("hospitalCode");
                    pofficeCode = "";
                    officeCode = "";
                    hospitalTextView.setText(return_intent
                            .getStringExtra("hospital"));
                    // The office choice belonged to the previous hospital, so its codes and text
                    // are cleared when a new hospital is picked.
                    officeTextView.setText("");
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, return_intent);
        }

    }

    /**
     * 显示科室
     */
    public void showWheel() {
        // At most one wheel panel is attached: any previous panel is removed before a new one is
        // inflated and added.
        closeWheel();
        multipleWheelView = this.getLayoutInflater().inflate(
                R.layout.wheel_multiple, null);
        pofficeWheelView = (WheelView) multipleWheelView
                .findViewById(R.id.wheel_1);
        pofficeWheelView.setVisibleItems(5);
        pofficeWheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        pofficeWheelView.setWheelForeground(R.drawable.wheel_val_holo);
        pofficeWheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);

        officeWheelView = (WheelView) multipleWheelView
                .findViewById(R.id.wheel_2);
        officeWheelView.setVisibleItems(5);
        officeWheelView.setWheelBackground(R.drawable.wheel_bg_holo);
        officeWheelView.setWheelForeground(R.drawable.wheel_val_holo);
        officeWheelView.setShadowColor(0x88FFFFFF, 0x88FFFFFF, 0x88FFFFFF);
        // A change made while not flinging, such as a tap, rebuilds the office wheel at once.
        pofficeWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel,
                    int oldValue,
                    int newValue) {
                if (!scrolling) {
                    updateOffice(officeWheelView, offices, newValue);
                }
            }
        });
        pofficeWheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When a fling stops, the office wheel is rebuilt once, for the parent it settled
                // on.
                scrolling = false;
                updateOffice(officeWheelView, offices,
                        pofficeWheelView.getCurrentItem());
            }
        });
        layout.addView(multipleWheelView);

    }

    private void closeWheel() {
        // Removes the panel added by showWheel; the wheel fields keep pointing at its views.
        layout.removeView(multipleWheelView);
    }

    /**
     * Builds the office wheel from row inx of the given table, writing to the officeWheelView
     * field; nothing happens when the table is empty.
     */
    private void updateOffice(WheelView wheel,
            String offices[][],
            int inx) {
        if (offices.length != 0) {
            ArrayWheelAdapter<String> officeAdapter = new ArrayWheelAdapter<String>(
                    this, offices[inx]);
            officeAdapter.setItemResource(R.layout.wheel_layout);
            officeAdapter.setItemTextResource(R.id.wheel_name);
            officeWheelView.setViewAdapter(officeAdapter);
            // The part of an existing label after the dash preselects the matching office, with
            // the last match winning; with an empty label the first office is selected.
            if (StringUtil.isNotEmpty(officeTextView.getText().toString())) {
                String officeString = officeTextView.getText().toString()
                        .split("-")[1];
                // 选择科室
                int index = 0;
                for (String str : offices[inx]) {
                    if (officeString.equals(str)) {
                        officeWheelView.setCurrentItem(index);
                    }
                    index++;
                }
            } else {
                officeWheelView.setCurrentItem(0);
            }
        }
    }

    /*
     * 选择科室
     */
    public void onClickSelectOffice(View v) {
        // Offices belong to a hospital, so without a hospital code only an alert is shown.
        if (StringUtil.isEmpty(hospitalCode)) {
            showAlert(this.getText(R.string.msg_selete_office));
        } else if (NetworkUtil.isNetworkAvailable(this)) {
            TimeConsumingTask task = new TimeConsumingTask(this);
            task.execute(ServiceConstants.BASEURL
                    + ServiceConstants.GET_HOSPITAL_OFFICE + "?id="
                    + hospitalCode, null, "正在加载...", "GET");
            // flag is set after the request starts; doSuccess reads it to parse the answer as an
            // office tree.
            flag = "office";
        }
    }

    public void onClickWheelButton(View v) {
        if (v.getId() == R.id.wheel_yes) {
            // The codes and titles come from the same index pair in the parallel arrays. They are
            // set before the label so the load started by the text watcher filters by them, and
            // the label keeps the parent-child form that doSuccess and updateOffice split on the
            // dash.
            pofficeCode = pofficeIds[pofficeWheelView.getCurrentItem()];
            String poffice = poffices[pofficeWheelView.getCurrentItem()];
            officeCode = officeIds[pofficeWheelView.getCurrentItem()][officeWheelView
                    .getCurrentItem()];
            String office = offices[pofficeWheelView.getCurrentItem()][officeWheelView
                    .getCurrentItem()];
            officeTextView.setText(poffice + "-" + office);
        }
        // Both the confirm button and any other button close the panel.
        closeWheel();
    }

    /**
     * Per-row store of views and values, kept as the row's tag; the item click listener reads
     * userId and price from it.
     */
    static class ViewHolder {
        public ImageView img;
        public TextView userName;
        public TextView price;
        public TextView hospital;
        public TextView talkPrice;
        public TextView description;
        public TextView rank;
        public String startTime;
        public String endTime;
        public ImageView isBuy;
        public ImageView isTel;
        public ImageView isTry;
        public String head;
        public ImageView isVerified;
        public String userId;
        public String doctorId;
    }

    class BookDoctorAdatper extends BaseAdapter {
        /**
         * Replaced in the constructor by the activity's list, so both hold the same object.
         */
        private List<BookDoctor> doctorList = new ArrayList<BookDoctor>();
        private SyncImageLoader syncImageLoader = new SyncImageLoader();
        private Context context;

        public BookDoctorAdatper(Context context, List<BookDoctor> lists) {
            this.context = context;
            this.doctorList = lists;
        }

        @Override
        public int getCount() {
            return this.doctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.doctorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a fresh row and holder instead of reusing convertView. The badge and
         * description views therefore start from the layout's defaults and are only ever switched
         * to VISIBLE.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookDoctor doctor = (BookDoctor) getItem(position);
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.book_doctor_item, null);
            holder.userName = (TextView) view.findViewById(R.id.doctor_name);
            holder.price = (TextView) view.findViewById(R.id.doctor_price);
            holder.hospital = (TextView) view.findViewById(R.id.doctor_hospital);
            holder.img = (ImageView) view.findViewById(R.id.doctor_img);
            holder.talkPrice = (TextView) view
                    .findViewById(R.id.doctor_message_price);
            holder.isTel = (ImageView) view.findViewById(R.id.doctor_istel);
            holder.isBuy = (ImageView) view.findViewById(R.id.doctor_isbuy);
            holder.isVerified = (ImageView) view
                    .findViewById(R.id.doctor_verified);
            holder.description = (TextView) view.findViewById(R.id.doctor_description);
            holder.rank = (TextView) view.findViewById(R.id.doctor_rank);
            holder.isTry = (ImageView) view.findViewById(R.id.doctor_try);
            view.setTag(holder);
            holder.userId = doctor.getUserId();
            holder.doctorId = doctor.getDoctorId();
            // The avatar address gets the loader's size suffix appended.
            holder.head = doctor.getHead() + SyncImageLoader.DEFAULT_SIZE;
            holder.userName.setText(doctor.getUserName());
            holder.price.setText(Html.fromHtml(doctor.getPrice()));
            holder.talkPrice.setText(Html.fromHtml(doctor.getTalkPrice()));
            holder.hospital.setText(doctor.getHospital());
            // The placeholder is shown first and is replaced by any drawable the loader returns
            // right away; the callback is built on the same ImageView.
            holder.img.setImageResource(R.drawable.user_logo);
            CallbackImplements callback = new CallbackImplements(holder.img);
            Drawable cacheImg = syncImageLoader.loadDrawable(holder.head,
                    callback);
            if (cacheImg != null) {
                holder.img.setImageDrawable(cacheImg);
            }
            holder.startTime = doctor.getStartTime();
            holder.endTime = doctor.getEndTime();
            if (doctor.isBuy()) {
                holder.isBuy.setVisibility(View.VISIBLE);
            }
            if (doctor.isTel()) {
                holder.isTel.setVisibility(View.VISIBLE);
            }
            if (doctor.isTry()) {
                holder.isTry.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(doctor.getDescription())) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(getText(R.string.doctor_user_info_goodat_tv2) + doctor.getDescription());
            }
            // The verified badge shows only for the text "1".
            if (StringUtil.isNotEmpty(doctor.getIsVerified())
                    && "1".equals(doctor.getIsVerified())) {
                holder.isVerified.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(doctor.getRank())) {
                holder.rank.setText(Html.fromHtml(doctor.getRank()));
            }
            return view;
        }
    }

    /**
     * Text adapter for the parent-office wheel, with one item per title in the given array.
     */
    private class OfficeAdapter extends AbstractWheelTextAdapter {
        private String[] office;

        protected OfficeAdapter(Context context, String[] office) {
            // NO_RESOURCE passes no text view id here; setItemTextResource then names the text
            // view inside wheel_layout.
            super(context, R.layout.wheel_layout, NO_RESOURCE);

            setItemTextResource(R.id.wheel_name);
            this.office = office;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return office.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return office[index];
        }
    }

    public void onClickAddDoctor(View v) {
        Intent intent = new Intent(this, AddDoctorScreen.class);
        this.startActivity(intent);
    }

    @Override
    public void doAction() {
        // Called by the host menu. The codes are cleared first, then the labels, which runs the
        // text watcher and hides the host's buttons, and then the list reloads.
        hospitalCode = "";
        pofficeCode = "";
        officeCode = "";
        hospitalTextView.setText("");
        officeTextView.setText("");
        this.closeWheel();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page period opened in onResume.
        StatService.onPageEnd(BookScreen.this, pageName);
    }
}

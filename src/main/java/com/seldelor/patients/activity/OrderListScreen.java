/*
 * Lists the user's orders page by page in a CustomerListView and opens an order's details on tap.
 * loadData builds the list URL from the current page and hands it to TimeConsumingTask. The parsed
 * reply arrives in doSuccess, which turns each JSON entry into an Order, appends it to orderList
 * and shows the bottom footer while the server's total exceeds the rows held. Pull-to-refresh and
 * onResume reset page to 1, and loading at the bottom advances it. The activity and OrderAdatper
 * share orderList, and the row click reads back the values that getView stored in each row's
 * ViewHolder.
 */
package com.seldelor.patients.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldelor.patients.R;
import com.melraro.base.activity.OrderDetailScreen;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.model.Order;
import com.melraro.base.utils.DatetimeUtil;
import com.melraro.base.utils.NetworkUtil;
import com.melraro.base.utils.PriceUtil;
import com.melraro.base.utils.StringUtil;
import com.melraro.base.widgets.CustomerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paged order list. Each page is fetched by URL and parsed in doSuccess.
 */
public class OrderListScreen extends BaseNavigateActivity {
    private String TAG = "OrderListScreen";
    CustomerListView customerListView = null;
    OrderAdatper orderAdapter = null;
    /**
     * Replaced in onCreate before the adapter receives it; from then on the activity and
     * OrderAdatper hold the same list.
     */
    private List<Order> orderList = new ArrayList<>();

    /**
     * Page to request, sent as the page query parameter.
     */
    private int page = 1;
    /**
     * Stays 1 until the first pull-to-refresh or onResume sets it to 0; it only feeds the flag
     * passed to TimeConsumingTask.
     */
    private int firstRender = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consultationlist);

        customerListView = (CustomerListView) findViewById(R.id.order_listview);

        customerListView.setOnRefreshListener(new CustomerListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新重新加载第一页数据
                page = 1;
                firstRender = 0;
                loadData();
                customerListView.onRefreshComplete();
            }
        });

        // 滑动加载
        customerListView.setOnLoadListener(new CustomerListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // 加载下一页数据，底部进度
                nextPageData();
            }
        });

        customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's ViewHolder carries the order values that getView set, so the
                // intent is built from the row itself and position is not used.
                ViewHolder viewHolder = (ViewHolder) view.getTag();

                Intent intent = new Intent(OrderListScreen.this,
                        OrderDetailScreen.class);

                intent.putExtra("num", viewHolder.num.getText().toString());
                intent.putExtra("name", viewHolder.name.getText().toString());
                intent.putExtra("amount", viewHolder.amount);
                intent.putExtra("orderId", viewHolder.orderId);
                intent.putExtra("status", viewHolder.orderStatus);
                intent.putExtra("period", viewHolder.period);

                startActivity(intent);
            }
        });

        orderList = new ArrayList<Order>();
        orderAdapter = new OrderAdatper(OrderListScreen.this, orderList);
        customerListView.setAdapter(orderAdapter);
        // Loads page 1 once here; onResume, which follows onCreate, loads page 1 again with
        // firstRender already set to 0.
        initData();
    }

    @Override
    protected void onResume() {
        // Coming back reloads from page 1: reloading the current page would append the rows of a
        // page already shown a second time.
        firstRender = 0;
        page = 1;
        loadData();

        Log.e(TAG, "ONRESUME");
        super.onResume();
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        // With no network nothing is requested; nextPageData then leaves page as it is.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The second argument is true only when page is 1 and firstRender is still 1, which
            // holds just for the request made from onCreate; every later request passes false.
            TimeConsumingTask runTask = new TimeConsumingTask(
                    OrderListScreen.this, (page == 1 && firstRender == 1));
            runTask.execute(ServiceConstants.BASEURL
                            + ServiceConstants.GET_CONSULT_ORDER_LIST_P + "?page="
                            + page,
                    null, "", "GET");
        }
    }

    private void nextPageData() {
        // A page that can't be requested is not counted as loaded.
        if (NetworkUtil.isNetworkAvailable(this)) {
            page++;
            loadData();
        }
    }


    @Override
    protected void doSuccess(Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // The server's page number, not the local page, decides whether orderList is cleared,
            // so a page-1 reply always starts the list afresh.
            int currentPage = jsonObject.getInt("page");
            int size = jsonObject.getInt("size");
            int total = jsonObject.getInt("total");
            JSONArray listJsonArray = jsonObject.getJSONArray("list");

            if (currentPage == 1) {
                orderList.clear();
            }

            // Each entry needs order_id, created_time, order_status, total_money, start_time,
            // end_time, and a doctorinfo object with realname and hospital.title; any missing key
            // throws JSONException.
            for (int i = 0; i < listJsonArray.length(); i++) {
                Order order = new Order();
                order.setOrderId(listJsonArray.getJSONObject(i).getString("order_id"));
                order.setUserName(listJsonArray.getJSONObject(i).getJSONObject("doctorinfo")
                        .getString("realname"));
                order.setCreatedTime(listJsonArray.getJSONObject(i).getString("created_time"));
                order.setStatus(listJsonArray.getJSONObject(i).getString("order_status"));
                order.setHospital(listJsonArray.getJSONObject(i).getJSONObject("doctorinfo")
                        .getJSONObject("hospital").getString("title"));

                // num holds the package title when there is a non-empty one; otherwise it holds a
                // price string that PriceUtil builds from the entry's price and the doctor's
                // talk_price.
                if (listJsonArray.getJSONObject(i).isNull("package_title") ||
                        StringUtil.isEmpty(listJsonArray.getJSONObject(i).getString("package_title"))) {
                    order.setNum(PriceUtil.formatPriceString(listJsonArray.getJSONObject(i).getString("price"),
                            listJsonArray.getJSONObject(i).getJSONObject("doctorinfo").getString("talk_price")));
                } else {
                    order.setNum(listJsonArray.getJSONObject(i).getString("package_title"));
                }
                order.setAmount(listJsonArray.getJSONObject(i).getString("total_money"));

                String startTimeStr = listJsonArray.getJSONObject(i).getString("start_time");
                String endTimeStr = listJsonArray.getJSONObject(i).getString("end_time");
                String period = "";
                // The all-zero timestamp marks an unset time. If either time is unset, period
                // stays empty; otherwise both times are cut down to their date part and joined
                // with 至.
                if (!"0000-00-00 00:00:00".equals(startTimeStr) &&
                        !"0000-00-00 00:00:00".equals(endTimeStr)) {
                    period = DatetimeUtil.parseDateStr(startTimeStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
                            + " 至 " + DatetimeUtil.parseDateStr(endTimeStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                }
                order.setPeriod(period);
                orderList.add(order);
            }
            // For example, with total 25 and ten rows per page, orderList holds 20 after pages 1
            // and 2, so the footer stays visible; page 3 brings it to 25 and hides it.
            if (total > orderList.size()) {
                customerListView.setFooterVisibility(View.VISIBLE);
            } else {
                customerListView.setFooterVisibility(View.GONE);
            }
            orderAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // A parse error is only printed, and the adapter is not notified for this reply.
            e.printStackTrace();
        }
    }


    /**
     * Holds a row's views together with plain order values copied on every bind; the item click
     * reads those values back to build the detail intent.
     */
    static class ViewHolder {
        public String orderId;
        public TextView createTime;
        public TextView name;
        public TextView status;
        public TextView num;
        public String orderStatus;
        public String period;
        public String amount;
    }

    class OrderAdatper extends BaseAdapter {

        /**
         * This initial empty list is replaced by the one passed to the constructor.
         */
        private List<Order> orderList = new ArrayList<Order>();
        private Context context;

        public OrderAdatper(Context context, List<Order> orderList) {
            this.context = context;
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so they change when rows are cleared and reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;

            Order order = (Order) getItem(position);
            if (view == null) {
                holder = new ViewHolder();
                // A row is inflated only when no recycled view is offered, using the application
                // context and no parent.
                view = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.order_item, null);

                holder.name = (TextView) view.findViewById(R.id.order_name);
                holder.createTime = (TextView) view.findViewById(R.id.order_time);
                holder.status = (TextView) view.findViewById(R.id.order_status);
                holder.num = (TextView) view.findViewById(R.id.order_num);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // All holder fields are rewritten on every bind, because a recycled view still carries
            // the previous row's values.
            holder.orderId = order.getOrderId();
            holder.name.setText(order.getUserName() + " " + order.getHospital());
            holder.createTime.setText(order.getCreatedTime());
            holder.num.setText(order.getNum());

            String orderStatus = order.getStatus();
            holder.orderStatus = order.getStatus();
            // Status codes 0 to 5 become coloured labels through HTML font tags; any other value
            // is shown as the raw string, still passed through Html.fromHtml.
            if ("0".equals(orderStatus)) {
                orderStatus = "<font color='#F38300'>待支付</font>";
            } else if ("1".equals(orderStatus)) {
                orderStatus = "<font color='#8FC31F'>医生已接受</font>";
            } else if ("2".equals(orderStatus)) {
                orderStatus = "<font color='#F37800'>等待医生确认</font>";
            } else if ("3".equals(orderStatus)) {
                orderStatus = "<font color='#37444A'>医生已拒绝</font>";
            } else if ("4".equals(orderStatus)) {
                orderStatus = "<font color='#37444A'>已取消</font>";
            } else if ("5".equals(orderStatus)) {
                orderStatus = "<font color='#F37800'>已完成</font>";
            }
            holder.status.setText(Html.fromHtml(orderStatus));

            holder.amount = order.getAmount();
            holder.period = order.getPeriod();
            return view;
        }

    }

}

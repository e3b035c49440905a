/*
 * Runs a two-step picker on one list: the province list loads on start, and a tapped province
 * loads either its cities or its hospitals into the same list. A tap on that second list returns
 * the choice. load records which list was asked for in loading, doSuccess fills titles and codes
 * and only then moves level to it, and onSelect branches on level.
 */
package com.melraro.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melraro.base.R;
import com.melraro.base.activity.base.BaseNavigateActivity;
import com.melraro.base.application.ServiceConstants;
import com.melraro.base.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picks a province, then (type "CITY") one of its cities, returning province, provinceCode,
 * city and cityCode; or (type "PROVINCE") one of its hospitals, returning hospitalCode and
 * hospital. Leaving without a choice returns RESULT_CANCELED.
 */
public class SelectProvinceScreen extends BaseNavigateActivity {

    private static final int PROVINCE = 0;
    private static final int CITY = 1;
    private static final int HOSPITAL = 2;

    /** The list on screen, and the list asked for (doSuccess reads it). */
    private int level = PROVINCE;
    private int loading = PROVINCE;

    private String type;
    private String province;
    private String provinceCode;
    /**
     * Parallel lists: codes.get(i) is the key of the row titled titles.get(i), and the adapter
     * shows titles directly, so both change together before notifyDataSetChanged.
     */
    private List<String> titles = new ArrayList<String>();
    private List<String> codes = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_province);
        type = getIntent().getStringExtra("type");
        listView = (ListView) findViewById(R.id.select_list);
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                onSelect(titles.get(position), codes.get(position));
            }
        });
        load(PROVINCE, ServiceConstants.GET_PROVINCE_LIST);
    }

    private void load(int next, String path) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // loading changes only when a request is actually sent; with no network neither field
            // changes and the current list stays.
            loading = next;
            TimeConsumingTask task = new TimeConsumingTask(this);
            task.execute(ServiceConstants.BASEURL + path, null, "正在加载...", "GET");
        }
    }

    private void onSelect(String title, String code) {
        if (level == PROVINCE) {
            province = title;
            provinceCode = code;
            // The code is percent-encoded before it joins the query; e.g. with type "CITY" and a
            // province coded X1 the path becomes /area/cities?province=X1 and loading becomes
            // CITY.
            String query = "?province=" + Uri.encode(code);
            if ("CITY".equals(type)) {
                load(CITY, ServiceConstants.GET_CITY_LIST + query);
            } else {
                // Any type other than "CITY", null included, goes to the hospital list.
                load(HOSPITAL, ServiceConstants.GET_HOSPITAL_LIST + query);
            }
            return;
        }
        // Reached only from the CITY or HOSPITAL level, that is after the second list has loaded.
        Intent intent = new Intent();
        if (level == CITY) {
            intent.putExtra("province", province);
            intent.putExtra("provinceCode", provinceCode);
            intent.putExtra("city", title);
            intent.putExtra("cityCode", code);
        } else {
            intent.putExtra("hospitalCode", code);
            intent.putExtra("hospital", title);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void doSuccess(Object data) {
        if (!(data instanceof JSONArray)) {
            return;
        }
        JSONArray array = (JSONArray) data;
        // Provinces and cities are keyed by code, hospitals by id.
        String key = loading == HOSPITAL ? "id" : "code";
        titles.clear();
        codes.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                String title = array.getJSONObject(i).getString("title");
                // The title is read before the code is added, so a row missing either field throws
                // before anything is appended and the two lists keep equal length; rows before the
                // bad one stay listed.
                codes.add(array.getJSONObject(i).getString(key));
                titles.add(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // level moves only after a JSONArray reply is parsed, so a failed or non-array reply
        // leaves taps acting on the list still shown.
        level = loading;
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }
}

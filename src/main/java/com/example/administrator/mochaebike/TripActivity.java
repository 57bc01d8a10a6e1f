/*
 * Shows the signed-in user's trip orders in a list and opens a detail screen for a tapped one.
 * initView connects the ListView to an adapter over the list field, then posts the user id from
 * UserBean to the order endpoint. Each returned order becomes a TripBean appended to that same
 * list, and the adapter is notified on the UI thread. An empty result replaces the list with the
 * layout_nothing view.
 */
package com.example.administrator.mochaebike;

import adapter.ListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bean.TripBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripActivity extends BaseActivity {
    /**
     * The adapter shares this list: the reply appends to it and notifyDataSetChanged redraws, so
     * it has to remain the same instance.
     */
    private List<TripBean> list = new ArrayList<>();
    private ListAdapter adapter;
    private ListView listView;
    private LinearLayout layout_nothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        // initView runs after setContentView because it looks up views from activity_trip.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("我的行程");
        layout_nothing = (LinearLayout) findViewById(R.id.layout_nothing);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TripActivity.this, TripInfoActivity.class);
                // The tapped TripBean itself is sent as the extra "data", which TripInfoActivity
                // reads back with getSerializableExtra; position indexes the same list the adapter
                // shows.
                intent.putExtra("data", list.get(position));
                startActivity(intent);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        // The uid comes from the UserBean filled during sign-in on the splash screen.
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(TripActivity.this, Urls.getMyVehicleOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("trip:" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray result = jsonObject.getJSONArray("resultData");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject data = result.getJSONObject(i);
                        TripBean tripBean = new TripBean();
                        tripBean.setPrice(data.getString("price"));
                        tripBean.setStarttime(data.getString("starttime"));
                        // Only time is optional and defaults to "0"; any other missing key throws
                        // and ends the loop. Orders added before that point stay in the list and
                        // are still shown.
                        tripBean.setTime(data.optString("time", "0"));
                        tripBean.setTrip(data.getString("trip"));
                        tripBean.setVehicleid(data.getString("vehicleid"));
                        tripBean.setOrderid(data.getString("orderid"));
                        list.add(tripBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs whether or not parsing succeeded. With zero orders, for example when
                // resultData is missing, the empty-state view replaces the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            layout_nothing.setVisibility(View.VISIBLE);
                        } else adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onFailure() {
                // On failure only a toast appears; the list stays empty and neither view's
                // visibility is changed.
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
}

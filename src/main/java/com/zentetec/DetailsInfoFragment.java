/*
 * Lists one kind of account record, chosen by the "pagerType" argument: trip charges, or otherwise
 * balance top-ups. onCreateView binds an adapter to the fragment's list, then initList requests
 * the records for the stored user id. Each record is appended as a DetailBean with a time and a
 * money text. The adapter is then refreshed, or an empty-state layout is swapped in, on the UI
 * thread. The list outlives the view, so a view built again later reuses records already loaded
 * and makes no new request.
 */
package com.zentetec;

import adapter.FragmentDetailAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.DetailBean;
import com.bean.UserBean;
import com.example.administrator.mochaebike.R;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsInfoFragment extends Fragment {
    private List<DetailBean> list = new ArrayList<>();
    private ListView listView;
    private LinearLayout layout_nothing;
    /**
     * Set only in setArguments. It must be non-null before onCreateView, because initList calls
     * equals on it.
     */
    private String pageType;
    private FragmentDetailAdapter adapter;
    private TextView tv_type;

    public void setArguments(Bundle args) {
        super.setArguments(args);
        System.out.println("argument");
        pageType = getArguments().getString("pagerType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("createFragments");
        View view = inflater.inflate(R.layout.fragment_detalis_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        layout_nothing = (LinearLayout) view.findViewById(R.id.layout_nothing);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        // The adapter wraps the same list object the callbacks fill, so notifyDataSetChanged is
        // enough to show new rows.
        adapter = new FragmentDetailAdapter(getActivity(), list, pageType);
        listView.setAdapter(adapter);
        // Runs after the adapter is set, so the callbacks always have an adapter to notify.
        initList();
        return view;
    }

    private void initList() {
        // Skips the request when records are already held, as when the view is rebuilt after the
        // fragment has loaded once.
        if (list.size() == 0) {
            // Any pageType other than "行程消费" loads top-ups instead. tv_type is the empty-state
            // caption, set before the request so it is ready if no rows arrive.
            if (pageType.equals("行程消费")) {
                tv_type.setText("暂无消费账单");
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", UserBean.getUserBean().getId());
                HttpUtils.post(getActivity(), Urls.getMyVehicleOrder, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        // A reply that comes after the screen is left has nowhere to show.
                        if (getActivity() == null) {
                            return;
                        }
                        System.out.println("trip:" + json);
                        try {
                            JSONObject object = new JSONObject(json);
                            JSONArray array = object.getJSONArray("resultData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                DetailBean detailBean = new DetailBean();
                                detailBean.setTime(data.getString("starttime"));
                                // Trip prices are shown as spending with a leading minus: a price
                                // of "2.5" becomes "-2.5".
                                detailBean.setMoney("-" + data.getString("price"));
                                list.add(detailBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no rows, the list is hidden and the placeholder shows the
                                // caption set earlier.
                                if (list.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    layout_nothing.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // On failure the list stays as it is and the placeholder is not shown;
                        // only the toast appears.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "网络出现异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, map);
            } else {
                tv_type.setText("暂无充值账单");
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", UserBean.getUserBean().getId());
                // Top-ups come from a different endpoint but fill the same list with the same two
                // fields.
                HttpUtils.post(getActivity(), Urls.getMyBalanceList, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        // A reply that comes after the screen is left has nowhere to show.
                        if (getActivity() == null) {
                            return;
                        }
                        System.out.println("trip:" + json);
                        try {
                            JSONObject object = new JSONObject(json);
                            JSONArray array = object.getJSONArray("resultData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                DetailBean detailBean = new DetailBean();
                                detailBean.setTime(data.getString("addtime"));
                                // Top-up amounts keep the server text with no sign added.
                                detailBean.setMoney(data.getString("countMoney"));
                                list.add(detailBean);
                            }
                        } catch (JSONException e) {
                            // As with trips, rows parsed before an error stay and the UI update
                            // still runs.
                            e.printStackTrace();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (list.size() == 0) {
                                    listView.setVisibility(View.GONE);
                                    layout_nothing.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "网络出现异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, map);
            }
        }

    }

}

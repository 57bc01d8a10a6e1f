/*
 * Shows one tab of coupons. setArguments filters the full list it receives into listData, keeping
 * the status code that matches the tab label. onCreateView then shows those coupons in a list, or
 * shows an empty-state layout when none match.
 */
package com.zentetec;

import adapter.CouponAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bean.CouponBean;
import com.example.administrator.mochaebike.R;

import java.util.ArrayList;

public class CouponFragment extends Fragment {
    private ListView listView;
    private LinearLayout layout_nothing;
    /**
     * Replaced by the "couponType" argument in setArguments.
     */
    private String couponType = "aaa";
    private ArrayList<CouponBean> listData = new ArrayList<>();
    private CouponAdapter adapter;

    /**
     * Needs both a "couponType" string and a serializable "data" list. Filtering happens here,
     * before any view exists, and each call appends to listData, so a second call would add the
     * matches again.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        System.out.println("argument");
        couponType = getArguments().getString("couponType");
        ArrayList<CouponBean> list = (ArrayList<CouponBean>) getArguments().getSerializable("data");
        // Label and status pair up as 未使用 with "0", 已使用 with "1" and 已失效 with "2". A coupon with
        // any other status, or a label outside these three, adds nothing.
        for (int i = 0; i < list.size(); i++) {
            String status = list.get(i).getStatus();
            if (couponType.equals("未使用") && status.equals("0")) {
                listData.add(list.get(i));
            } else if (couponType.equals("已使用") && status.equals("1")) {
                listData.add(list.get(i));
            } else if (couponType.equals("已失效") && status.equals("2")) {
                listData.add(list.get(i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("createFragments" + couponType);
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        layout_nothing = (LinearLayout) view.findViewById(R.id.layout_nothing);
        // An empty result never gets an adapter; only the placeholder shows.
        if (listData.size() == 0) {
            listView.setVisibility(View.GONE);
            layout_nothing.setVisibility(View.VISIBLE);
        } else {
            adapter = new CouponAdapter(getActivity(), listData, couponType);
            listView.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

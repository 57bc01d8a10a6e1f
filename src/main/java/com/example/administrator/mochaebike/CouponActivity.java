/*
 * Shows the user's coupons in three swipeable tabs: unused, used and expired. Each tab is a
 * CouponFragment that gets the same coupon list from the launching intent's "data" extra plus a
 * couponType label. Any filtering by type happens inside the fragment. initData must run before
 * initView, because the pager adapter is built over the fragment list that initData fills. A
 * broadcast on "com.mocha.coupon.use" closes the screen. The receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.example.administrator.mochaebike;

import adapter.FragmentCouponAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bean.CouponBean;
import com.zentetec.CouponFragment;
import com.umeng.analytics.MobclickAgent;

import http.Urls;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends FragmentActivity{
    private ViewPager viewPager;
    private FragmentCouponAdapter adapter;
    private ImageButton btn_left;
    private TextView tv_top_right,tv_title;
    private TabLayout tab_layout;
    /**
     * Holds the three fragments in tab order; the adapter reads this same list, so it must be full
     * before the adapter is set.
     */
    private List<Fragment> list=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Registered before any view setup and removed only in onDestroy, so the receiver is
        // active for the screen's whole life.
        regisReceiver();
        initData();
        initView();
    }

    /**
     * This class does not extend BaseActivity, so it binds and sets up its own title bar here.
     */
    public void initView(){
        btn_left=(ImageButton)findViewById(R.id.btn_top_left);
        tv_top_right=(TextView)findViewById(R.id.tv_top_right);
        tv_top_right.setVisibility(View.VISIBLE);
        tv_top_right.setText("使用说明");
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_web=new Intent(CouponActivity.this,WebActivity.class);
                intent_web.putExtra("url", Urls.Instructions);
                intent_web.putExtra("title","使用说明");
                startActivity(intent_web);
            }
        });
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("优惠券");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tab_layout=(TabLayout)findViewById(R.id.tab_layout);
        viewPager=(ViewPager)findViewById(R.id.viewPager);
        // A limit of 2 keeps every page alive: from any of the three tabs, the other two are
        // within two pages.
        viewPager.setOffscreenPageLimit(2);
        adapter=new FragmentCouponAdapter(getSupportFragmentManager(),list);
        viewPager.setAdapter(adapter);
        // The tab labels come from the adapter's page titles.
        tab_layout.setupWithViewPager(viewPager);
    }

    private void initData() {
        // The loop index picks the tab type: 0 is unused, 1 is used and 2 is expired.
        for(int i=0;i<3;i++){
            Bundle bundle=new Bundle();
            switch (i){
                case 0:
                    bundle.putString("couponType","未使用");
                    break;
                case 1:
                    bundle.putString("couponType","已使用");
                    break;
                case 2:
                    bundle.putString("couponType","已失效");
                    break;
            }
            // The same list read from the intent goes to all three fragments; it is null if the
            // launcher passed no "data" extra.
            ArrayList<CouponBean> list_data=(ArrayList<CouponBean>)getIntent().getSerializableExtra("data");
            bundle.putSerializable("data",list_data);
            CouponFragment couponFragment=new CouponFragment();
            couponFragment.setArguments(bundle);
            list.add(couponFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Closes the screen on any matching broadcast, whatever the intent carries.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void regisReceiver(){
        IntentFilter filter=new IntentFilter("com.mocha.coupon.use");
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}

/*
 * Transaction history screen with two tabs. initData builds one DetailsInfoFragment per title and
 * passes the title under the "pagerType" argument; initView then connects that list to a ViewPager
 * and a TabLayout and labels the tabs.
 */
package com.example.administrator.mochaebike;

import adapter.FragmentAdapter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zentetec.DetailsInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细
 */
public class TransactionDetailsActivity extends FragmentActivity {
    private ViewPager viewPager;
    private ImageButton btn_left;
    private TextView tv_title;
    private TabLayout tab_layout;
    private List<Fragment> list = new ArrayList<>();
    /**
     * This array sets both the number of fragments and the tab labels; its first entry is the same
     * string that FragmentDetailAdapter compares against for consumption rows.
     */
    private String[] titles = {"行程消费", "充值记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        // initData must run before initView: the pager adapter is created over list, and the label
        // loop expects one tab for each title.
        initData();
        initView();
    }

    public void initView() {
        btn_left = (ImageButton) findViewById(R.id.btn_top_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("交易明细");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        // setupWithViewPager creates the tabs from the adapter, which supplies no page titles, so
        // the loop below labels each tab; getTabAt(i) would return null if list held fewer pages
        // than titles.
        tab_layout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            tab_layout.getTabAt(i).setText(titles[i]);
        }
    }

    private void initData() {
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            // The key is spelled "pagerType"; any code reading this argument must use the same
            // spelling.
            bundle.putString("pagerType", titles[i]);
            DetailsInfoFragment detailsInfoFragment = new DetailsInfoFragment();
            detailsInfoFragment.setArguments(bundle);
            list.add(detailsInfoFragment);
        }
    }
}

/*
 * Top-up screen. The preset buttons fill the amount field, two checkboxes act as a single payment
 * choice stored in type, and submit hands the amount to PayHttp for Alipay or WeChat. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy; when
 * WXPayEntryActivity broadcasts "com.pay.complie" after a successful payment, this screen closes.
 */
package com.example.administrator.mochaebike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import http.PayHttp;

/**
 * 余额充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_money;
    private Button btn_money_10, btn_money_20, btn_money_50, btn_money_100, btn_submit;
    /**
     * Only one of these is meant to be checked; the listeners below enforce that by clearing the
     * other box when one is ticked.
     */
    private CheckBox pay_alipay, pay_wx;
    //0表示支付宝支付
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The receiver is registered before the views are built, so a payment-complete broadcast
        // closes the activity at any point while it exists.
        regisReceiver();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("余额充值");
        edit_money = (EditText) findViewById(R.id.edit_money);
        btn_money_10 = (Button) findViewById(R.id.btn_money_10);
        btn_money_20 = (Button) findViewById(R.id.btn_money_20);
        btn_money_50 = (Button) findViewById(R.id.btn_money_50);
        btn_money_100 = (Button) findViewById(R.id.btn_money_100);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        pay_alipay = (CheckBox) findViewById(R.id.pay_alipay);
        pay_wx = (CheckBox) findViewById(R.id.pay_wx);
        btn_money_10.setOnClickListener(this);
        btn_money_20.setOnClickListener(this);
        btn_money_50.setOnClickListener(this);
        btn_money_100.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        pay_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking a box changes type; unchecking does not, so the last method
                // checked stays selected even if both boxes end up cleared.
                if (isChecked) {
                    type = 0;
                    // Clearing the WeChat box fires its listener with isChecked false, which does
                    // nothing, so the two listeners cannot trigger each other in a loop.
                    pay_wx.setChecked(false);
                }
            }
        });
        pay_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    type = 1;
                    pay_alipay.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_money_10:
                edit_money.setText("10");
                break;
            case R.id.btn_money_20:
                edit_money.setText("20");
                break;
            case R.id.btn_money_50:
                edit_money.setText("50");
                break;
            case R.id.btn_money_100:
                edit_money.setText("100");
                break;
            case R.id.btn_submit:
                // Only an empty field is rejected here; any other text goes to PayHttp unchanged.
                String money = edit_money.getText().toString();
                if (TextUtils.isEmpty(money)) {
                    Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                    break;
                }
                // type 0 goes to Alipay and any other value to WeChat through the shared API from
                // MyApplication. Both calls pass "A" as the last argument.
                if (type == 0) {
                    PayHttp.postAlipay(this, money, "A");
                } else {
                    PayHttp.postWx(this, MyApplication.getWXApi(), money, "A");
                }
                break;
        }
    }

    /**
     * Any broadcast that matches the filter finishes the activity; the contents of the intent are
     * not inspected.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void regisReceiver() {
        IntentFilter filter = new IntentFilter("com.pay.complie");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with regisReceiver in onCreate, so LocalBroadcastManager does not keep a reference
        // to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}

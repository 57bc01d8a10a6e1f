/*
 * Handles the deposit step of verification. The user picks Alipay or WeChat Pay with two
 * checkboxes, and the next button starts that payment through PayHttp. Completion arrives as a
 * local broadcast matching the filter in register, and the receiver moves the verification pager
 * to the bike page. The receiver listens only between onCreateView and onDestroyView.
 */
package com.zentetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.administrator.mochaebike.MyApplication;
import com.example.administrator.mochaebike.R;
import com.example.administrator.mochaebike.VerificationActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import http.PayHttp;

public class MoneyDepositFragment extends BaseFragment {
    private CheckBox pay_alipay, pay_wx;
    private Button btn_fragment_deposit_next;
    private View view;
    //0表示支付宝支付
    private int type = 0;
    private IWXAPI api;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_money_deposit, container, false);
        // WeChat API object from the application, used only in the WeChat branch.
        api = MyApplication.getWXApi();
        initView();
        register();
        return view;
    }

    private void initView() {
        btn_fragment_deposit_next = (Button) view.findViewById(R.id.btn_fragment_deposit_next);
        pay_wx = (CheckBox) view.findViewById(R.id.pay_wx);
        pay_alipay = (CheckBox) view.findViewById(R.id.pay_alipay);
        // The two boxes act as a radio pair: checking one unchecks the other. Unchecking a box by
        // itself leaves type unchanged, so with both boxes clear the last choice is still used.
        pay_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    type = 0;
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
        btn_fragment_deposit_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {
                    // Both branches pass the same fixed strings, "299" and "B", as they stand.
                    PayHttp.postAlipay(getActivity(), "299", "B");
                } else {
                    PayHttp.postWx(getActivity(), api, "299", "B");
                }
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Page 3 is the bike page; nothing in the intent is read.
            VerificationActivity.setChange(3);
        }
    };

    // Registered with each view and given back with it, so one payment counts once.
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    // The payment result comes from this app alone, so no other app can mark the deposit paid.
    private void register() {
        IntentFilter filter = new IntentFilter("com.pay.complie");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }
}

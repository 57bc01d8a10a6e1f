/*
 * Wallet screen that shows the balance, deposit and coupon count, and sends each button to a
 * screen chosen by deposit and verification state. onCreate registers the broadcast receiver,
 * builds the views, and fires the balance, deposit and coupon-count requests before getUserInfo
 * fetches the user's status. The callbacks write isDeposit and authType, and onClick reads them. A
 * tap before the responses arrive therefore sees the defaults false and -1. The receiver refreshes
 * the balance when a payment finishes and closes the screen when a coupon is used.
 */
package com.example.administrator.mochaebike;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.CouponBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_money, tv_num_deposit, tv_num_coupon;
    private Button btn_deposit, btn_coupon, btn_recharge, btn_detailed;
    /**
     * Set to true only when getMyDeposit reports an amount above zero, or back to false after a
     * refund succeeds. It decides whether the deposit button offers a refund or opens
     * verification.
     */
    private boolean isDeposit=false;
    /**
     * Stays -1 until getUserInfo sees a userStatus of "0", "1" or "2", and then takes that same
     * number. The recharge button branches on it.
     */
    private int authType=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        // onDestroy unregisters from both the global and the local broadcast managers, so this has
        // to run once on every create.
        regisReceiver();
        initView();
        getUserInfo();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("我的钱包");
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_num_deposit = (TextView) findViewById(R.id.tv_num_deposit);
        tv_num_coupon = (TextView) findViewById(R.id.tv_num_coupon);
        btn_coupon = (Button) findViewById(R.id.btn_coupon);
        btn_deposit = (Button) findViewById(R.id.btn_deposit);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_detailed = (Button) findViewById(R.id.btn_detailed);
        btn_coupon.setOnClickListener(this);
        btn_deposit.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        btn_detailed.setOnClickListener(this);

        // One uid map is shared by the deposit and coupon-count requests below.
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());


        // The balance lives in its own method so the receiver can repeat it after a payment.
        getMyBalance();

        HttpUtils.post(this, Urls.getMyDeposit, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("deposit"+result);
                try {
                    // Example: deposit "99.00" parses to 99.0, which is above 0, so the button
                    // switches to refund and shows "99.00元".
                    final String deposit=new JSONObject(result).getJSONObject("resultData").getString("deposit");
                    // A zero deposit leaves isDeposit false and the button and amount text as the
                    // layout set them.
                    if(Double.parseDouble(deposit)>0)
                    {
                        isDeposit=true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_deposit.setText("退还押金");
                                tv_num_deposit.setText(deposit+"元");
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
        HttpUtils.post(this, Urls.getMycountCoupon, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("MycountCoupon"+result);
                try {
                    // returnData is read as a plain string, so "3" is shown as "3张".
                    final String result_coupon=new JSONObject(result).getString("returnData");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_num_coupon.setText(result_coupon+"张");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);

    }


    /**
     * Posts the uid and shows resultData.countMoney with a 元 suffix. It is called from initView
     * and again when the payment-complete broadcast arrives.
     */
    private void getMyBalance()
    {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getMyBalance, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("money"+result);
                try {
                    final String money=new JSONObject(result).getJSONObject("resultData").getString("countMoney");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_money.setText(money+"元");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }
    @Override
    public void onClick(View v) {
        // Built on every click, though only the coupon and deposit branches send it.
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        switch (v.getId()) {
            case R.id.btn_detailed:
                Intent intent_detailed = new Intent(this, TransactionDetailsActivity.class);
                startActivity(intent_detailed);
                break;
            case R.id.btn_recharge:
                // authType 1 opens recharge. 2 opens verification and passes authType along. 0
                // only shows that review is pending. Anything else, including -1 before
                // getUserInfo returns, shows a prompt and opens verification with no extra.
                if(authType==1) {
                    Intent intent_recharge = new Intent(this, RechargeActivity.class);
                    startActivity(intent_recharge);
                }
                else
                {
                    if(authType==2)
                    {
                        Intent intent=new Intent(this, VerificationActivity.class);
                        intent.putExtra("authType",authType);
                        startActivity(intent);
                    }
                    else if(authType==0)
                    {
                        toast("认证审核中，请认证后再充值余额");
                    }
                    else
                    {
                        toast("请认证后再充值余额");
                        Intent intent=new Intent(this, VerificationActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_coupon:
                // The coupon list is fetched fresh on each tap, and CouponActivity opens only
                // after it parses. A parse error just prints and opens nothing.
                HttpUtils.post(this, Urls.getMyCoupon, new HttpUtils.callback() {
                    @Override
                    public void result(String result) {

                        try {
                            ArrayList<CouponBean> list_data = new ArrayList<>();
                            JSONArray array = new JSONObject(result).getJSONArray("returnData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                CouponBean couponBean = new CouponBean();

                                couponBean.setCoupon_code(data.getString("coupon_code"));
                                couponBean.setStatus(data.getString("status"));
                                couponBean.setEndtime(data.getString("endtime"));
                                couponBean.setStarttime(data.getString("starttime"));
                                couponBean.setPrice(data.getString("price"));
                                couponBean.setTypename(data.getString("typename"));
                                couponBean.setType(data.getString("type"));
                                couponBean.setId(data.getString("id"));

                                list_data.add(couponBean);
                            }

                            Intent intentCoupon = new Intent(MoneyActivity.this, CouponActivity.class);
                            // The list goes through the Serializable overload of putExtra, so
                            // CouponBean has to be serializable for the extra to be marshalled.
                            intentCoupon.putExtra("data", list_data);
                            startActivity(intentCoupon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, map);

                break;
            case R.id.btn_deposit:
                // With no deposit on record, the button leads to verification instead of a refund.
                if(!isDeposit){
                    Intent intent = new Intent(this, VerificationActivity.class);
                    startActivity(intent);
                }
                else
                {
                    // The "是" (yes) action sits on the negative button and requests the refund;
                    // the positive "否" button only dismisses.
                    new AlertDialog.Builder(this).setMessage("是否申请退还押金!").setNegativeButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            HttpUtils.post(MoneyActivity.this, Urls.userWithdrawals, new HttpUtils.callback() {
                                @Override
                                public void result(String result) {
                                    try {
                                        // Result codes: "0" resets the deposit display to zero,
                                        // "1", "2" and "3" each show their own message, and any
                                        // other value does nothing.
                                        final String type=new JSONObject(result).getString("returnData");
                                        if(type.equals("0"))
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tv_num_deposit.setText("0元");
                                                    // Cleared on success so the next tap on the same
                                                    // button goes to verification again.
                                                    isDeposit=false;
                                                    btn_deposit.setText("充值押金");
                                                    Toast.makeText(MoneyActivity.this, "退款成功,",Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                        else if(type.equals("1"))
                                        {
                                            toast("退款发生异常，请联系客服");
                                        }
                                        else if(type.equals("2"))
                                        {
                                            toast("没有充值押金");
                                        }
                                        else if(type.equals("3"))
                                        {
                                            toast("上一笔提款正在审核中");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    toast("网络出现异常，请检查网络连接");
                                }
                            }, map);
                        }
                    }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                break;
        }
    }


    /**
     * One receiver object serves both registrations and tells them apart by action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The payment-complete action arrives through LocalBroadcastManager, so it only
            // reloads the balance for broadcasts sent inside the app.
            if (action.equals("com.pay.complie")) {
               getMyBalance();
            }
            else if(action.equals("com.mocha.coupon.use"))
            {
                // The coupon-use action is registered globally and closes the wallet screen.
                MoneyActivity.this.finish();
            }
        }
    };

    private void regisReceiver() {
        // A system-wide registration, unlike the local one on the next line.
        IntentFilter filter = new IntentFilter("com.mocha.coupon.use");
        registerReceiver(receiver, filter);
        // The payment result comes from this app alone.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pay.complie"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with both registrations in regisReceiver, which onCreate always calls.
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Sends the user id under "id" rather than "uid". The status is read with optString and a
     * default of "null", so a missing userStatus leaves authType at -1 instead of throwing. A
     * missing "user" object still throws and is only printed.
     */
    private void getUserInfo()
    {
        Map<String, String> map = new HashMap<>();
        map.put("id", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getUserInfo, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("userinfo"+result);
                try {
                    final String userStatus=new JSONObject(result).getJSONObject("user").optString("userStatus","null");
                    if(userStatus.equals("1"))
                    {
                        authType=1;
                    }
                    else if(userStatus.equals("2"))
                    {
                        authType=2;
                    }
                    else if(userStatus.equals("0"))
                    {
                        authType=0;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        },map);
    }
}

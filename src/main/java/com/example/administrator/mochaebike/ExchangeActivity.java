/*
 * Redeems a coupon code. The user types a code and presses submit. The code and the logged-in
 * user's id are posted to the getCouponCode endpoint through HttpUtils. The reply's resultCode is
 * turned into a toast message. The title bar comes from BaseActivity, so initView runs after
 * setContentView and calls the parent's version first.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity implements View.OnClickListener{
    private EditText ed_code;
    private Button btn_submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("兑换码");
        btn_submit=(Button)findViewById(R.id.btn_submit);
        ed_code=(EditText)findViewById(R.id.ed_code);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String code=ed_code.getText().toString();
                // An empty field never reaches the network and only shows a prompt.
                if(!TextUtils.isEmpty(code)){
                    Map<String,String> map=new HashMap<>();
                    // The uid comes from the UserBean singleton, which login fills.
                    map.put("uid", UserBean.getUserBean().getId());
                    map.put("couponCode",code);
                    HttpUtils.post(this, Urls.getCouponCode, new HttpUtils.callback() {
                        @Override
                        public void result(String json) {
                            try {
                                JSONObject jsonObject=new JSONObject(json);
                                // A reply without resultCode counts as "0" and shows the success
                                // message, e.g. {} gives "0" and the toast "成功兑换".
                                final String result=jsonObject.optString("resultCode","0");
                                // The HTTP callback may run off the main thread, so the toasts
                                // built with Toast.makeText are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Integer.parseInt(result);
                                        // Codes not listed here, such as "5" or "6", show nothing.
                                        switch (result){
                                            case "8":
                                                Toast.makeText(ExchangeActivity.this,"当前兑换码已兑换",Toast.LENGTH_LONG).show();
                                                break;
                                            case "2":
                                                Toast.makeText(ExchangeActivity.this,"当前兑换码已过期",Toast.LENGTH_LONG).show();
                                                break;
                                            case "1":
                                                Toast.makeText(ExchangeActivity.this,"当前兑换码已使用",Toast.LENGTH_LONG).show();
                                                break;
                                            case "0":
                                                Toast.makeText(ExchangeActivity.this,"成功兑换",Toast.LENGTH_LONG).show();
                                                break;
                                            case "7":
                                                Toast.makeText(ExchangeActivity.this,"输入兑换码错误",Toast.LENGTH_LONG).show();
                                                break;
                                            case "3":
                                                Toast.makeText(ExchangeActivity.this,"当前兑换码，您已经兑换过",Toast.LENGTH_LONG).show();
                                                break;
                                            case "4":
                                                Toast.makeText(ExchangeActivity.this,"当前兑换码已超过使用上限，请更换",Toast.LENGTH_LONG).show();
                                                break;
                                            case "9":
                                                Toast.makeText(ExchangeActivity.this,"当前兑换码兑换一场",Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // BaseActivity's toast posts to the UI thread itself, so it can be
                                // called directly from this callback.
                                toast("兑换失败，请重试");
                            }
                        }

                        @Override
                        public void onFailure() {
                            toast("网络出现异常，请检查网络连接");
                        }
                    },map);
                }else{
                    Toast.makeText(this,"请输入兑换码",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

/*
 * Phone-number login with an SMS code. The send-code button starts a 60-second countdown and asks
 * smsSendApi for a code. The reply's resultCode is kept in sms as the expected code. The login
 * button first asks getAndroidVersion for the newest version. An older install gets an update
 * dialog, which is either forced or offers a "later" choice. Otherwise, or after "later",
 * initLogin checks the typed code against sms on the device. It then posts the phone number to
 * Login, fills the UserBean singleton, stores the login flag and name in CommonPreference and
 * opens MainActivity. BaseActivity.initView is never called here, so the inherited title bar
 * setters cannot be used, though toast works.
 */
package com.example.administrator.mochaebike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

import utils.MarkUtil;
import utils.VersionUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_login, btn_sms;
    private EditText ed_name, ed_password;
    /**
     * The last resultCode returned by the send-code request; it stays null until a reply parses,
     * and initLogin compares the typed code against it.
     */
    private String sms;
    private ImageView iv_xieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initview is a separate method from BaseActivity.initView, so the inherited title bar
        // fields stay unbound.
        initview();
    }


    public void initview() {
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_sms = (Button) findViewById(R.id.btn_sms);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_password = (EditText) findViewById(R.id.ed_password);
        iv_xieyi=(ImageView)findViewById(R.id.iv_xieyi);
        iv_xieyi.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
    }

    /**
     * Created while the activity is built on the main thread, so it runs the countdown there;
     * handleMessage adds nothing, and the handler is only used to post the runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Seconds left on the send-code countdown, set back to 60 when it ends.
     */
    private int time = 60;
    /**
     * The first post runs at once: time goes 60 to 59 and "59s" shows, then it reposts itself
     * every second; the 60th run brings time to 0, restores the label and re-enables the button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time <= 0) {
                time = 60;
                btn_sms.setText("获取验证码");
                btn_sms.setEnabled(true);
            } else {
                btn_sms.setText(time + "s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Read once for every branch; the agreement branch does not use it.
        final String name = ed_name.getText().toString();
        switch (view.getId()) {
            case R.id.iv_xieyi: {
                    Intent intent_send = new Intent(LoginActivity.this, WebActivity.class);
                    intent_send.putExtra("url", Urls.userXieyi);
                    intent_send.putExtra("title", "用户协议");
                    startActivity(intent_send);
                }
                break;
            case R.id.btn_sms:
                if (!TextUtils.isEmpty(name)) {
                    // Disabled before the request so the code cannot be sent again during the
                    // countdown; only the runnable re-enables it, even if the request fails.
                    btn_sms.setEnabled(false);
                    mHandler.post(runnable);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("num", name);
                    HttpUtils.post(LoginActivity.this, Urls.smsSendApi, new HttpUtils.callback() {
                        @Override
                        public void result(String json) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // getString throws if resultCode is missing; the exception is
                                // caught, so sms keeps its earlier value.
                                sms = object.getString("resultCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            toast("网络出现异常，请检查网络连接");
                        }
                    }, map);
                } else {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_login:
               // Login always goes through the version check first; initLogin is reached only from
               // that check's callbacks.
               upVersion();
                break;
        }
    }

    private void upVersion() {
        Map<String,String> map=new HashMap<>();
        map.put("status","android");
        HttpUtils.post(LoginActivity.this, Urls.getAndroidVersion, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // The default "-1" means a reply without code "1" skips the version compare
                    // and goes straight to login.
                    String result=jsonObject.optString("resultCode","-1");
                    if(result.equals("1")){
                        JSONObject result_json=jsonObject.getJSONObject("resultVersion");
                        final String version=result_json.getString("version");
                        final String updating=result_json.getString("updating");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a result of -1 from compareVersion opens the update dialog;
                                // any other result logs in at once.
                                if(VersionUtil.compareVersion(VersionUtil.getVersion(),version)!=-1){
                                    initLogin();
                                }else{
                                    AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle("更新应用")
                                            .setCancelable(false);
                                    // With updating "1" the only button opens the app store and
                                    // closes the screen, so login cannot continue; any other value
                                    // adds a "later" button that goes on to initLogin.
                                    if(updating.equals("1")){
                                        builder.setMessage("应用版本需要强制更新")
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        MarkUtil.gotoMarket(LoginActivity.this,getPackageName());
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }else{
                                        builder.setMessage("应用版本需要及时更新")
                                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        MarkUtil.gotoMarket(LoginActivity.this,getPackageName());
                                                        finish();
                                                    }
                                                })
                                                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                initLogin();
                                                            }
                                                        });
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLogin();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed version reply does not block login; it falls through to the
                    // login step.
                    initLogin();
                }
            }

            @Override
            public void onFailure() {
                // On a network failure the login stops here, and the user has to press the button
                // again.
                toast("网络出现异常，请检查网络连接");
            }
        },map);
    }

    private void initLogin() {
        final String name = ed_name.getText().toString();
        String password = ed_password.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            // For this one number the code check is skipped and the login request is sent at once.
            if(!name.equals("13300000000")){
                if(TextUtils.isEmpty(password)){
                    toast("请输入验证码");
                    return;
                }
                // The check happens only on the device against sms; if no code was requested, sms
                // is null and every non-empty input fails.
                if(!password.equals(sms)){
                    toast("验证码错误");
                    return;
                }
            }

            Map<String, String> map = new HashMap<>();
            // Only the phone number is sent; the reply must contain id and mobile, or getString
            // throws and the failure toast shows.
            map.put("tel", name);
            HttpUtils.post(LoginActivity.this, Urls.Login, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        UserBean userBean = UserBean.getUserBean();
                        userBean.setId(jsonObject.getString("id"));
                        userBean.setTel(jsonObject.getString("mobile"));
                        userBean.setBirthday(jsonObject.optString("birthday"));
                        String headimg=jsonObject.optString("headimg");
                        // optString returns the text "null" for a JSON null, so that case gets the
                        // default head image.
                        if(headimg.equals("null")){
                            headimg="http://images.example/1508830507834.209961";
                        }
                        userBean.setHeadimg(headimg);
                        userBean.setSex(jsonObject.optString("sex"));
                        userBean.setUsername(jsonObject.optString("username"));
                        // The flag and name are saved in preferences; UserBean itself lives only
                        // in memory.
                        CommonPreference.setBooleanValue("isLogin", true);
                        CommonPreference.setStringValue("UserName", name);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing stops the back button from returning to the login screen.
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("登录失败，请重试");
                    }
                }

                @Override
                public void onFailure() {
                    toast("网络出现异常，请检查网络连接");
                }
            }, map);
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown so it stops touching the button after the screen is gone.
        mHandler.removeCallbacks(runnable);
    }
}

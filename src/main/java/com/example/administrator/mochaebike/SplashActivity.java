/*
 * Decides where the app goes from the splash screen. onCreate posts the platform name to the
 * version endpoint. If the server has a newer version, an update dialog appears; otherwise control
 * passes to initLogin. initLogin either signs the stored phone number in again, fills the shared
 * UserBean and opens MainActivity after two seconds, or opens LoginActivity after one second. A
 * network failure at either step opens LoginActivity with a toast, and onDestroy clears any
 * delayed navigation still pending on the handle field.
 */
package com.example.administrator.mochaebike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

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

public class SplashActivity extends BaseActivity {
    /**
     * Created with the activity, this Handler carries the 1000 ms and 2000 ms delayed navigations,
     * so that onDestroy can cancel both with one call.
     */
    private Handler handle = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //获取版本码
        Map<String, String> map = new HashMap<String, String>();
        // This is the only request parameter, and it holds the literal platform name, not a
        // version code.
        map.put("status", "android");
        HttpUtils.post(SplashActivity.this, Urls.getAndroidVersion, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply without resultCode yields "-1", which falls to the else branch and
                    // goes straight to initLogin; only the exact string "1" reads the version
                    // block.
                    String resultCode = jsonObject.optString("resultCode", "-1");
                    System.out.println("" + VersionUtil.getVersion());
                    if (resultCode.equals("1")) {
                        // getJSONObject and getString throw JSONException when resultVersion,
                        // version or updating is missing, which lands in the catch below.
                        JSONObject result = jsonObject.getJSONObject("resultVersion");
                        final String version = result.getString("version");
                        final String updating = result.getString("updating");//0不强制更新，1强制更新
                        // Dialogs are Android views and must be built on the UI thread, so the
                        // comparison and the dialog run inside runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("" + VersionUtil.getVersion());
                                // Only a compareVersion result of exactly -1 shows a dialog; 0, 1
                                // or any other value skips it and goes on to initLogin.
                                if (VersionUtil.compareVersion(VersionUtil.getVersion(), version) == -1) {
                                    // setCancelable(false) stops the back key and outside taps
                                    // from closing the dialog, so the user has to press a button
                                    // and the flow cannot stall on a dismissed dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this).setTitle("更新应用").setCancelable(false);
                                    // With updating "1" there is only the update button: it opens
                                    // the store listing for this package and finishes, so the app
                                    // cannot be used without updating. Any other value, including
                                    // "0", also offers a later option.
                                    if (updating.equals("1")) {
                                        builder.setMessage("应用版本需要强制更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MarkUtil.gotoMarket(SplashActivity.this, getPackageName());
                                                finish();
                                            }
                                        }).show();
                                    } else {
                                        builder.setMessage("应用版本需要及时更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MarkUtil.gotoMarket(SplashActivity.this, getPackageName());
                                                finish();
                                            }
                                        }).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The click already arrives on the UI thread, where
                                                // runOnUiThread runs the task at once, so this
                                                // behaves like calling initLogin directly.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        initLogin();
                                                    }
                                                });
                                            }
                                        }).show();
                                    }
                                } else {
                                    initLogin();
                                }

                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLogin();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable version reply goes on to sign-in, as a reply without a version does.
                    initLogin();
                }

            }
            @Override
            public void onFailure() {
                // If the version check cannot reach the server, sign-in is skipped and
                // LoginActivity opens even when a session is stored.
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    /**
     * This is the second step of the splash flow, reached after the version check or after the
     * user postpones an update.
     */
    private void initLogin() {
        // isLogin defaults to false, so a first install with no stored preference takes the
        // one-second path to LoginActivity.
        boolean isLogin = CommonPreference.getBooleanValue("isLogin", false);
        if (isLogin) {
            Map<String, String> map = new HashMap<String, String>();
            // Sign-in sends only the stored phone number, under the key tel; if UserName is
            // absent, an empty string is sent.
            map.put("tel", CommonPreference.getStringValue("UserName", ""));
            HttpUtils.post(SplashActivity.this, Urls.Login, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println(json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Fields are written into the shared UserBean one at a time. A missing id,
                        // mobile, birthday, sex or username throws part-way, leaving the earlier
                        // fields set, and the catch then opens LoginActivity.
                        UserBean userBean = UserBean.getUserBean();
                        userBean.setId(jsonObject.getString("id"));
                        userBean.setTel(jsonObject.getString("mobile"));
                        userBean.setBirthday(jsonObject.getString("birthday"));
                        // optString gives "" when headimg is absent, but a JSON null comes back as
                        // the text "null", and that text is replaced by a fixed default image
                        // address.
                        String headimg = jsonObject.optString("headimg");
                        if (headimg.equals("null")) {
                            headimg = "http://images.example/1508830507834.209961";
                        }
                        userBean.setHeadimg(headimg);
                        userBean.setSex(jsonObject.getString("sex"));
                        userBean.setUsername(jsonObject.getString("username"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The two-second delay keeps the splash visible before
                                // MainActivity opens; it goes through handle so that onDestroy can
                                // cancel it.
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 2000);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A refused or unreadable sign-in opens the sign-in screen.
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                }

                @Override
                public void onFailure() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    toast("网络出现异常，请检查网络连接");
                }
            }, map);
        } else {
            // Without a stored session, the splash stays up for one second before LoginActivity
            // opens.
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left during the delay opens nothing afterwards.
        handle.removeCallbacksAndMessages(null);
    }
}

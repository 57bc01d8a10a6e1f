/*
 * Runs a verification flow as four pages in a NoScrollViewPager, moved only by code: phone, real
 * name, deposit, then bike, in that list order. Step fragments move the pager through the static
 * setChange, which reaches the pager through a static field filled in initView. Each page change
 * updates the title and ticks the checkbox of the step just left. At start, the review state
 * decides whether the screen closes, jumps to the deposit page, or stays on the real-name page.
 * That state comes from the "authType" intent extra, or from a user-info request when the extra is
 * absent.
 */
package com.example.administrator.mochaebike;

import adapter.FragmentAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserBean;
import com.zentetec.MoneyBikeFragment;
import com.zentetec.MoneyDepositFragment;
import com.zentetec.MoneyPhoneFragment;
import com.zentetec.MoneyRealNameFragment;
import com.umeng.analytics.MobclickAgent;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import view.NoScrollViewPager;

public class VerificationActivity extends FragmentActivity {
    private CheckBox check_phone, check_real_name, check_deposit, check_bike;
    /**
     * Static so that setChange can reach it from the step fragments; it holds the pager of the
     * instance that last ran initView.
     */
    private static NoScrollViewPager viewPager;
    private MoneyRealNameFragment realNameFragment;
    private MoneyDepositFragment depositFragment;
    private MoneyBikeFragment bikeFragment;
    private MoneyPhoneFragment phoneFragment;
    private FragmentManager manager;
    /**
     * Page order that the positions in onPageSelected and setChange index into: 0 phone, 1 real
     * name, 2 deposit, 3 bike.
     */
    private List<Fragment> list = new ArrayList<>();
    private ImageButton btn_top_left;
    private TextView tv_title;
    /**
     * -1 means the intent carried no extra; 0, 1 and 2 follow the review-state codes noted above
     * onCreate.
     */
    private int authType = -1;

    //0：审核中  1：审核通过  2：审核失败
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_top_left = (ImageButton) findViewById(R.id.btn_top_left);
        btn_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bikeFragment = new MoneyBikeFragment();
        depositFragment = new MoneyDepositFragment();
        phoneFragment = new MoneyPhoneFragment();
        realNameFragment = new MoneyRealNameFragment();
        list.add(phoneFragment);
        list.add(realNameFragment);
        list.add(depositFragment);
        list.add(bikeFragment);
        manager = getSupportFragmentManager();
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        check_phone = (CheckBox) findViewById(R.id.check_phone);
        check_real_name = (CheckBox) findViewById(R.id.check_real_name);
        check_deposit = (CheckBox) findViewById(R.id.check_deposit);
        check_bike = (CheckBox) findViewById(R.id.check_bike);
        //初始化适配器
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        //监听viewpager改变时
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Each case ticks the box of the step before the selected page, so
                        // selecting page 2 marks the real-name step done. Position 0 falls to
                        // default and leaves the title and boxes unchanged.
                        switch (position) {
                            case 1:
                                tv_title.setText("身份认证");
                                check_phone.setChecked(true);
                                break;
                            case 2:
                                tv_title.setText("充值押金");
                                check_real_name.setChecked(true);
                                break;
                            case 3:
                                tv_title.setText("充值成功");
                                check_deposit.setChecked(true);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the real-name page. The listener is added first, so this selection also sets
        // the title and ticks the phone box.
        viewPager.setCurrentItem(1);
        viewPager.setNoScroll(true);
        // Without the extra, the review state is fetched from the server using the stored user id.
        authType = getIntent().getIntExtra("authType", -1);
        if (authType == -1) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", UserBean.getUserBean().getId());
            HttpUtils.post(this, Urls.getUserInfo, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println("userinfo" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        JSONObject object_user = object.getJSONObject("user");
                        // A missing userStatus becomes the text "null", which matches no branch,
                        // so the pager stays on the real-name page.
                        String userStatus = object_user.optString("userStatus", "null");
                        if (userStatus.equals("0")) {
                            toast("审核中，请稍后");
                            VerificationActivity.this.finish();
                        } else if (userStatus.equals("1")) {
                            VerificationActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Index 2 is the deposit page, so the phone and real-name
                                    // steps are passed over.
                                    VerificationActivity.viewPager.setCurrentItem(2);
                                }
                            });
                        } else if (userStatus.equals("2")) {
                            // Shows the message and leaves the pager on the real-name page.
                            toast("审核失败，请重新审核");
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
        } else if (authType == 0) {
            // While the review is pending, the screen closes right after it queues the toast.
            toast("审核中，请稍后");
            this.finish();
        } else if (authType == 1) {
            VerificationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VerificationActivity.viewPager.setCurrentItem(2);
                }
            });
        } else if (authType == 2) {
            toast("审核失败，请重新审核");
        }
    }

    /**
     * Goes through runOnUiThread so that both initView and the HTTP callback can call it.
     */
    private void toast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VerificationActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Step fragments call this to advance. It needs initView to have run first; until then
     * viewPager is null.
     */
    public static void setChange(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

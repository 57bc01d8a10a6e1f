/*
 * Profile screen. initView fills the avatar, name, sex, birthday and phone from the shared
 * UserBean, and submit posts the id, the edited name and a sex code to the update endpoint. Only
 * when the server returns resultCode "1" are the new name and sex written back to UserBean, so the
 * local record changes only after the server accepts them.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_heard;
    private EditText edit_name;
    private RadioButton radio_man, radio_woman;
    private TextView tv_birthday, tv_tel;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("个人信息");
        iv_heard = (ImageView) findViewById(R.id.iv_heard);
        edit_name = (EditText) findViewById(R.id.edit_name);
        radio_man = (RadioButton) findViewById(R.id.radio_man);
        radio_woman = (RadioButton) findViewById(R.id.radio_woman);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        UserBean userBean = UserBean.getUserBean();
        // Glide loads headimg asynchronously and crops it to a circle; with(this) ties the load to
        // this activity's lifecycle.
        Glide.with(this).load(userBean.getHeadimg()).apply(RequestOptions.circleCropTransform()).into(iv_heard);
        edit_name.setText(userBean.getUsername());
        // Sex "2" means woman; any other value, including the default empty string, checks the man
        // button. getSex() must be non-null here.
        if (userBean.getSex().equals("2")) {
            radio_woman.setChecked(true);
        } else {
            radio_man.setChecked(true);
        }
        tv_birthday.setText(userBean.getBirthday());
        tv_tel.setText(userBean.getTel());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // final so that the callback writes back exactly the values that were submitted,
                // not whatever the fields hold when the response arrives.
                final String name = edit_name.getText().toString();
                // Maps the radio state back to a code, woman "2" and otherwise "1", so an empty
                // stored sex becomes "1" once a save succeeds.
                final String sex = radio_woman.isChecked() ? "2" : "1";
                Map<String, String> map = new HashMap<>();
                map.put("id", UserBean.getUserBean().getId());
                map.put("username", name);
                map.put("sex", sex);
                HttpUtils.post(this, Urls.updateUserInfo, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.getString("resultCode").equals("1")) {
                                // UserBean is updated and the screen finished on the main thread,
                                // and only inside the success branch, so a rejected or failed
                                // request leaves the local record unchanged.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserBean.getUserBean().setUsername(name);
                                        UserBean.getUserBean().setSex(sex);
                                        Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                            } else {
                                toast("修改失败");
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed is only logged; the screen stays open
                            // and UserBean is not changed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, map);
                break;
        }
    }
}

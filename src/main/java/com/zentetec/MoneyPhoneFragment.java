/*
 * Handles the phone step of verification. It requests an SMS code for an 11-character number and
 * runs a 60-second countdown on the send button. The pager moves to page 1 once the typed code
 * equals the value saved from the reply. The countdown is one Runnable that reposts itself on
 * mHandler every second. It stops at zero, when the next step passes, or when the view is
 * destroyed. The expected code sits in sms and is filled in later by the request callback.
 */
package com.zentetec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.administrator.mochaebike.R;
import com.example.administrator.mochaebike.VerificationActivity;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyPhoneFragment extends BaseFragment {
    private View view;
    private EditText edit_tel, edit_sms;
    private Button btn_next, btn_sms;
    /**
     * Bound to the looper of the thread that creates the fragment and used only to schedule the
     * countdown; handleMessage adds nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private int time = 60;
    /**
     * Null until a reply arrives; the next button compares the typed code with this value.
     */
    private String sms;
    /**
     * Each run counts down one step. Starting from 60, the first run shows "59s", and the 60th run
     * restores the label and re-enables the button.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            time--;
            if (time <= 0) {
                btn_sms.setText("获取验证码");
                btn_sms.setEnabled(true);
            } else {
                btn_sms.setText(time + "s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_money_phone, container, false);
        initView();
        return view;
    }

    private void initView() {
        edit_tel = (EditText) view.findViewById(R.id.edit_tel);
        edit_sms = (EditText) view.findViewById(R.id.edit_sms);
        btn_sms = (Button) view.findViewById(R.id.btn_sms);
        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String tel = edit_tel.getText().toString();
                // Only emptiness and length are checked here: any 11 characters pass.
                if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
                    // Disabled before the request so it cannot be tapped again until the countdown
                    // ends. time is reset so that every start counts down from 60.
                    btn_sms.setEnabled(false);
                    time = 60;
                    // post runs the first step at once rather than after a second.
                    mHandler.post(runnable);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("num", tel);
                    HttpUtils.post(getActivity(), Urls.smsSendApi, new HttpUtils.callback() {
                        @Override
                        public void result(String json) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // The "resultCode" field is kept as the expected code. If the
                                // field is missing, the exception leaves sms as it was.
                                sms = object.getString("resultCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failure that comes after the screen is left has nowhere to show.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "网络出现异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }, map);

                } else {
                    Toast.makeText(getActivity(), "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_next = (Button) view.findViewById(R.id.btn_fragment_phone_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                System.out.println("ubutView_fragmentonclick");
                String sms_type = edit_sms.getText().toString();
                // A null sms, before any reply, never equals the typed text, so this step cannot
                // pass before the reply comes.
                if (!TextUtils.isEmpty(sms_type) && sms_type.equals(sms)) {
                    VerificationActivity.setChange(1);
                    // Stops the countdown on leaving the step; the send button keeps its last
                    // count text and stays disabled.
                    mHandler.removeCallbacks(runnable);
                } else {
                    Toast.makeText(getActivity(), "验证码有误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown ends with the view it counts on.
        mHandler.removeCallbacks(runnable);
    }
}

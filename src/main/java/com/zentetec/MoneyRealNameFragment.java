/*
 * Collects a name and an ID number and checks that both are non-empty. It then posts them, with
 * the current user's id, to Urls.realNameAuth through HttpUtils, which shows a progress dialog and
 * calls back on the main thread. A reply whose resultCode is "1" moves the flow on with
 * VerificationActivity.setChange(2). Any other code, or a network failure, shows a toast.
 */
package com.zentetec;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bean.UserBean;
import com.example.administrator.mochaebike.R;
import com.example.administrator.mochaebike.VerificationActivity;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyRealNameFragment extends BaseFragment {
    private View view;
    private EditText edit_name, edit_idcard;
    private Button btn_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_money_real_name, container, false);
        initView();
        return view;
    }

    private void initView() {
        edit_name = (EditText) view.findViewById(R.id.edit_name);
        edit_idcard = (EditText) view.findViewById(R.id.edit_idcard);
        btn_next = (Button) view.findViewById(R.id.btn_fragment_real_name_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = edit_name.getText().toString();
                String idcard = edit_idcard.getText().toString();
                // TextUtils.isEmpty only catches null or zero length, so input made of spaces
                // passes and is sent.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard)) {
                    Toast.makeText(getActivity(), "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", UserBean.getUserBean().getId());
                map.put("name", name);
                map.put("idcard", idcard);
                // Passing the activity as context makes HttpUtils show a progress dialog, which
                // requires the context to be an Activity.
                HttpUtils.post(getActivity(), Urls.realNameAuth, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // getString throws when resultCode is missing. Such a reply, or a body
                            // that is not JSON, lands in the catch below, and the user sees
                            // nothing.
                            final String result = object.getString("resultCode");
                            // HttpUtils already calls back on the main thread, so runOnUiThread
                            // runs this at once.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result.equals("1")) {
                                        VerificationActivity.setChange(2);
                                    } else {
                                        Toast.makeText(getActivity(), "认证失败，请核对姓名和身份证号", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Reached on any IOException in the request, including no connection and,
                        // through HttpURLConnection, an HTTP error status.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "网络出现异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, map);
            }
        });
    }
}

/*
 * Repair report screen. The vehicle field is prefilled from the "vehicleId" extra, and submit
 * posts the user id, the vehicle, the checked fault's label and a note to the repair endpoint
 * through HttpUtils. On resultCode "1" it shows a toast, returns RESULT_OK to the caller and
 * finishes; any other code and any network failure only show a toast.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bean.UserBean;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆报修
 */
public class RepairVehicleActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_vehicle, edit_note;
    private RadioGroup radio_fault;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_vehicle);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("车辆报修");
        edit_vehicle = (EditText) findViewById(R.id.edit_vehicle);
        edit_note = (EditText) findViewById(R.id.edit_note);
        radio_fault = (RadioGroup) findViewById(R.id.radio_fault);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        // getStringExtra returns null when the extra is absent, and setText(null) leaves the field
        // empty, so the screen also opens without a vehicle.
        edit_vehicle.setText(getIntent().getStringExtra("vehicleId"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The fault sent is the label text of the checked RadioButton, looked up by the id
                // the RadioGroup reports, so one option must be checked when submit is pressed.
                RadioButton fault = (RadioButton) findViewById(radio_fault.getCheckedRadioButtonId());
                Map<String, String> map = new HashMap<>();
                // uid is read from the shared UserBean at submit time.
                map.put("uid", UserBean.getUserBean().getId());
                map.put("vehicleId", edit_vehicle.getText().toString());
                map.put("fault", fault.getText().toString());
                map.put("note", edit_note.getText().toString());
                HttpUtils.post(this, Urls.repairVehicle, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // resultCode is compared as the string "1"; getString throws
                            // JSONException if the key is missing, and that case goes to the catch
                            // below.
                            if (object.getString("resultCode").equals("1")) {
                                // The success steps are wrapped in runOnUiThread so the toast,
                                // setResult and finish run on the main thread, whatever thread
                                // delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RepairVehicleActivity.this, "报修成功", Toast.LENGTH_SHORT).show();
                                        // setResult comes before finish so the starting activity
                                        // receives RESULT_OK as the outcome.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                toast("报修失败，请检查车辆编号");
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed is only logged, so the user sees no
                            // message and the screen stays open.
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

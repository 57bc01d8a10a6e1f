/*
 * Receives WeChat payment results. onCreate passes its Intent to the shared IWXAPI, which calls
 * back onResp. A pay response with errCode 0 sends the "com.pay.complie" local broadcast and shows
 * success, any other code shows failure, and the activity finishes in every case.
 */
package com.example.administrator.mochaebike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.example.administrator.mochaebike.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调页面（微信 SDK 要求的 包名.wxapi.WXPayEntryActivity）。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the incoming Intent and calls onReq or onResp on this object.
        MyApplication.getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type skip both toasts but still reach finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is the SDK's success code; a cancel or error code takes the failure
            // branch.
            if (resp.errCode == 0) {
                // Sent before the toast; RechargeActivity listens for this action and closes
                // itself.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.pay.complie"));
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Finishes unconditionally, so this page has no layout and never stays on screen.
        finish();
    }
}

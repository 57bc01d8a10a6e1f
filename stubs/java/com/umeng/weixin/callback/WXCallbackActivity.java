// Stand-in for the Umeng share SDK's WXCallbackActivity (WeChat's answer to a share or sign-in): no
// WeChat answer comes here, so it just closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

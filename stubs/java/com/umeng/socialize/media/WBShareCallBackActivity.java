// Stand-in for the Umeng share SDK's WBShareCallBackActivity (Weibo's answer to a share): no Weibo
// answer comes here, so it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

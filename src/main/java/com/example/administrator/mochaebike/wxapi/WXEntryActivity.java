/*
 * Inherits all WeChat callback handling from the Umeng base class, under the wxapi.WXEntryActivity
 * name.
 */
package com.example.administrator.mochaebike.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

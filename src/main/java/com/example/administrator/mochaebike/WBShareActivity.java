/*
 * Inherits all Weibo share callback handling from the Umeng base class.
 */
package com.example.administrator.mochaebike;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}

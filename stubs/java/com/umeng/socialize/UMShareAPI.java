// Stand-in for the Umeng share SDK's UMShareAPI: nothing to set up.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }
}

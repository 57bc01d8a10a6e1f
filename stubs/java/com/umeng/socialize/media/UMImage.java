// Stand-in for the Umeng share SDK's UMImage: an image given by a drawable resource (not sent on).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}

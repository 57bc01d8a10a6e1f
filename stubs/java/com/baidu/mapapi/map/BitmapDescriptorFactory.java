// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: decodes a drawable resource through the
// context that SDKInitializer.initialize kept.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = null;
        if (context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return new BitmapDescriptor(resId, bitmap);
    }
}

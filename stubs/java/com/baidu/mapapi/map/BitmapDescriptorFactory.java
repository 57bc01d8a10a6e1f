// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: decodes a drawable resource through the
// context that SDKInitializer.initialize kept.
package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, BitmapFactory.decodeResource(SDKInitializer.getContext().getResources(), resId));
    }
}

// Stand-in for the Baidu Map SDK's SDKInitializer: there is no map engine to start; it only keeps
// the context so BitmapDescriptorFactory can decode drawables.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}

// Stand-in for the Baidu route-search SDK's RoutePlanSearch: no route server; a walking search
// answers a straight line from start to end, delivered on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void walkingSearch(LatLng start, LatLng end) {
        List<LatLng> points = new ArrayList<>();
        points.add(start);
        points.add(end);
        List<WalkingRouteLine> lines = new ArrayList<>();
        lines.add(new WalkingRouteLine(start, end, points));
        final WalkingRouteResult result = new WalkingRouteResult(lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Lazily creates one shared RoutePlanSearch. Each call replaces its listener, so when searches
 * overlap only the latest caller's listener gets results. destroy releases the search and clears
 * the field, so the next call builds a new one.
 */
package utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;

/**
 * 步行路线规划：一个共用的 RoutePlanSearch，结果交给调用者的监听。
 */
public class MyRoutePlanSearch {

    private static RoutePlanSearch mSearch;

    public static void getRoutePlan(OnGetRoutePlanResultListener listener, LatLng start, LatLng end) {
        if (mSearch == null) {
            mSearch = RoutePlanSearch.newInstance();
        }
        mSearch.setOnGetRoutePlanResultListener(listener);
        mSearch.walkingSearch(start, end);
    }

    public static void destroy() {
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
    }
}

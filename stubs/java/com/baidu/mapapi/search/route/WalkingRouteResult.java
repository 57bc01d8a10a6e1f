// Stand-in for the Baidu route-search SDK's WalkingRouteResult: the walking routes found.
package com.baidu.mapapi.search.route;

import java.util.List;

public class WalkingRouteResult {

    private final List<WalkingRouteLine> routeLines;

    public WalkingRouteResult(List<WalkingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}

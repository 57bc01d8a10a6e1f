// Stand-in for the Baidu route-search SDK's WalkingRouteResult: the walking routes found (none when
// the search had no start or end).
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult {

    private final List<WalkingRouteLine> routeLines;

    public WalkingRouteResult(List<WalkingRouteLine> routeLines) {
        this.routeLines = new ArrayList<>(routeLines);
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}

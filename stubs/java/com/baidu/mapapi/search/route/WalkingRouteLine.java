// Stand-in for the Baidu route-search SDK's WalkingRouteLine: a walking route from a start to a
// terminal through a list of points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class WalkingRouteLine {

    private final LatLng start;
    private final LatLng terminal;
    private final List<LatLng> points;

    public WalkingRouteLine(LatLng start, LatLng terminal, List<LatLng> points) {
        this.start = start;
        this.terminal = terminal;
        this.points = points;
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getTerminal() {
        return terminal;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}

// Stand-in for the Baidu route-search SDK's DrivingRouteResult: this stand-in searches walking routes only,
// so this result carries nothing.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {

    public String getTaxiInfo() {
        return null;
    }
}

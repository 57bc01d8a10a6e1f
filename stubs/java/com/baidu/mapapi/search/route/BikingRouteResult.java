// Stand-in for the Baidu route-search SDK's BikingRouteResult: this stand-in searches walking routes
// only, so this result carries nothing.
package com.baidu.mapapi.search.route;

public class BikingRouteResult {

    public String getSuggestAddrInfo() {
        return null;
    }
}

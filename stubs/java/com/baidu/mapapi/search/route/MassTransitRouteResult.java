// Stand-in for the Baidu route-search SDK's MassTransitRouteResult: this stand-in searches walking routes only,
// so this result carries nothing.
package com.baidu.mapapi.search.route;

public class MassTransitRouteResult {

    public String getTaxiInfo() {
        return null;
    }
}

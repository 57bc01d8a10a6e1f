// Stand-in for the Baidu route-search SDK's TransitRouteResult: this stand-in searches walking routes only,
// so this result carries nothing.
package com.baidu.mapapi.search.route;

public class TransitRouteResult {

    /** No taxi information. */
    public String getTaxiInfo() {
        return null;
    }
}

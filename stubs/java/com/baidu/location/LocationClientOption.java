// Stand-in for the Baidu Location SDK's LocationClientOption: what LocationClient is asked for; only
// the milliseconds between fixes are used.
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}

/*
 * Serializable holder for one finished trip, with all fields as strings. The trip list adapter
 * shows starttime, vehicleid, time and price, while trip and orderid are carried but not displayed
 * there.
 */
package com.bean;

import java.io.Serializable;

public class TripBean implements Serializable {
    private String price;
    private String starttime;
    /**
     * The list adapter appends 分钟 to this value, so it is displayed as a number of minutes.
     */
    private String time;
    private String trip;
    private String vehicleid;
    private String orderid;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTrip() {
        return trip;
    }

    public void setTrip(String trip) {
        this.trip = trip;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}

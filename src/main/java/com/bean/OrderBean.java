/*
 * Lazily created holder for the current order, shared across the process. Callers get it through
 * getOrderBean and change it with setters, so every screen reads and writes the same state.
 */
package com.bean;

import java.io.Serializable;

/**
 * 当前（或未完成的）订单，整个进程共用一个实例。
 */
public class OrderBean implements Serializable {
    /**
     * Static, so the single instance lives as long as the process; the implicit public constructor
     * still lets new OrderBean() create a separate object that getOrderBean never returns.
     */
    private static OrderBean orderBean;

    /**
     * Whether an order is present; it stays false until setOrder is called.
     */
    private boolean order;
    private String paytype;
    private String id;
    private String starttime;
    private String price;
    /**
     * Field name kept as spelled; endtimee, id and uid have setters only, with no getters.
     */
    private String endtimee;
    private String orderid;
    private String time;
    private String trip;
    private String uid;
    private String vehicleid;

    /**
     * Synchronized so two threads calling at the same time cannot both see null and create two
     * instances; after the first call it returns the same object every time.
     */
    public static synchronized OrderBean getOrderBean() {
        if (orderBean == null) {
            orderBean = new OrderBean();
        }
        return orderBean;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setEndtimee(String endtimee) {
        this.endtimee = endtimee;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }
}

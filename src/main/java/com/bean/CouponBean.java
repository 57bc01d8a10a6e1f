/*
 * Serializable holder for one coupon, with every field kept as a String, so values such as price
 * and the dates are neither parsed nor checked here. type and id have setters but no getters, so
 * no other class can read them through this bean.
 */
package com.bean;

import java.io.Serializable;

/**
 * Serializable, so instances can be written with Java serialization, for example into an Intent
 * extra; every field must stay serializable for that to keep working.
 */
public class CouponBean implements Serializable {
    private String coupon_code;
    private String status;
    private String endtime;
    private String starttime;
    private String price;
    private String typename;
    private String type;
    private String id;

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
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

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    /**
     * Write-only: there is no getter for type, and id below is likewise write-only.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Plain holder for one transaction row: a time string and an amount string that the detail list
 * adapter displays as they are.
 */
package com.bean;

public class DetailBean {
    private String time;
    private String money;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}

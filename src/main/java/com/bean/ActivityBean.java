/*
 * Plain data holder for one activity entry: its name, link URL, status, date and image, all kept
 * as strings and read or replaced through matching getters and setters with no checks or
 * conversion.
 */
package com.bean;

public class ActivityBean {
    /**
     * Every field stays null until its setter runs, and setters store null or empty strings
     * unchanged.
     */
    private String activity_img;
    private String activity_date;
    private String activity_status;
    private String activity_url;
    private String activity_name;

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    public String getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(String activity_status) {
        this.activity_status = activity_status;
    }

    public String getActivity_date() {
        return activity_date;
    }

    public void setActivity_date(String activity_date) {
        this.activity_date = activity_date;
    }

    public String getActivity_img() {
        return activity_img;
    }

    public void setActivity_img(String activity_img) {
        this.activity_img = activity_img;
    }
}

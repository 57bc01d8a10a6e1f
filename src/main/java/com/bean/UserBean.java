/*
 * Lazily created record of the current user, shared across the process. Screens read and write it
 * through getUserBean, and the profile screen writes username and sex back only after the server
 * accepts a change.
 */
package com.bean;

/**
 * 当前登录用户，整个进程共用一个实例。
 */
public class UserBean {
    private static UserBean userBean;

    private String id;
    private String tel;
    private String birthday;
    private String headimg;
    /**
     * sex and username start as empty strings rather than null, so the profile screen can call
     * equals on getSex() before any value is set; an empty sex shows as male there, because only
     * "2" selects female.
     */
    private String sex = "";
    private String username = "";

    /**
     * Synchronized lazy creation: concurrent first calls cannot create two instances, and every
     * later call returns the same object.
     */
    public static synchronized UserBean getUserBean() {
        if (userBean == null) {
            userBean = new UserBean();
        }
        return userBean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

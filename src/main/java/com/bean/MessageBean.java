/*
 * Serializable holder for one message. Its id and addtime together form the preference key that
 * the message list uses to decide read or unread.
 */
package com.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
    private String id;
    private String title;
    private String addtime;
    /**
     * details is not shown in the list row, which uses only id, title and addtime.
     */
    private String details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}

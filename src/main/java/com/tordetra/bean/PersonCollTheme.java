/*
 * Wraps one saved topic entry, a CollTheme, with its timestamp kept as text.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 个人信息-收藏-主题
 */

public class PersonCollTheme implements Serializable{
    private String timestamp;
    private CollTheme topic;
    /**
     * showDel starts false; setShowDel is its only writer, and timestamp and topic are not
     * affected by it.
     */
    private boolean showDel;//是否编辑状态

    public String getTimestamp() {
        return timestamp;
    }

    public CollTheme getTopic() {
        return topic;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTopic(CollTheme topic) {
        this.topic = topic;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }


    public boolean isShowDel() {
        return showDel;
    }

}

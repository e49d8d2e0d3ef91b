/*
 * Carries one message record: a numeric id, its text, a read-state code, a timestamp kept as a
 * String, sender details typed as Evaluation, and an Extras object; every field is written and
 * read through a plain setter and getter.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 消息实体类
 */
public class Message implements Serializable {
    /**
     * id
     */
    private int id;
    /**
     * 消信息内容
     */
    private String content;
    /**
     * 已读状态
     */
    private int readType;
    /**
     * 消息推送时间时间戳
     */
    private String timestamp;
    /**
     * 用户信息
     */
    private Evaluation userInfo;
    /**
     * 其他
     */
    private Extras extras;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the raw read-state integer; the class maps no values to meanings, and it is 0 until
     * set.
     */
    public int getReadType() {
        return readType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Evaluation getUserInfo() {
        return userInfo;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserInfo(Evaluation userInfo) {
        this.userInfo = userInfo;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}

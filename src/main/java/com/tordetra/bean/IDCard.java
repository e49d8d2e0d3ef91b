/*
 * Holds one stored ID card entry: an id, the holder name, the ID number and a default flag.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 身份证
 */
public class IDCard implements Serializable {

    /**
     * Entry id, 0 until set.
     */
    private int id;

    /**
     * 姓名
     */
    private String userName;

    /**
     * 身份证号
     */
    private String userCard;

    /**
     * 是否默认 1是 0否
     */
    private int isDefault;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    /**
     * Returns the flag as an int, so callers test it against 1 rather than reading a boolean.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}

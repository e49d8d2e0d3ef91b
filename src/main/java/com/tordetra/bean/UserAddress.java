/*
 * Holds one shipping address: its id, recipient name and mobile number, postcode, detail text, a
 * full address string and a default marker. Every value is a raw field with no checks or
 * formatting.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class UserAddress implements Serializable {

    private int id;
    private String userName;
    /**
     * A String, so leading zeros and signs survive; the format is not checked.
     */
    private String userMobile;
    private String postCode;
    /**
     * Stored apart from fullAddress; nothing here builds one from the other, so the two can
     * differ.
     */
    private String detail;

    /**
     * 完整地址
     */
    private String fullAddress;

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

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}

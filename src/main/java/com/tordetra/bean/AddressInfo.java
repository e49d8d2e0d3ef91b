/*
 * Serializable holder for one delivery address: recipient, phone, postcode, detail line, province,
 * city and county ids, and a default flag, all read and written through plain getters and setters.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 收货地址详情(编辑地址时读取)
 */
public class AddressInfo implements Serializable {

    /**
     * 收货人
     */
    private String userName;

    /**
     * 手机号
     */
    private String userMobile;

    /**
     * 邮编
     */
    private String postCode;

    /**
     * 详细地址
     */
    private String detail;

    /**
     * 省ID
     */
    private int province;

    /**
     * 市ID
     */
    private int city;

    /**
     * 区县ID
     */
    private int county;

    /**
     * 是否默认地址 1是 0否
     */
    private int isDefault;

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

    /**
     * The int ids default to 0, so an address that was never given a region reads back 0 for each
     * of them.
     */
    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getCounty() {
        return county;
    }

    public void setCounty(int county) {
        this.county = county;
    }

    /**
     * Returns the raw int rather than a boolean, so callers compare it with the values given on
     * the field.
     */
    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}

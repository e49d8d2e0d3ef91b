/*
 * Holds contact details, a name, an account id and a phone number, all as Strings stored without
 * format checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 社长信息
 */
public class Proprieter implements Serializable {

    private String name;

    /**
     * 微信号
     */
    private String wxNum;
    /**
     * A String rather than a number, so leading zeros and signs such as + survive.
     */
    private String phoneNum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWxNum() {
        return wxNum;
    }

    public void setWxNum(String wxNum) {
        this.wxNum = wxNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}

/*
 * Couples an order number with a WXPayData object, each kept as given and returned by its getter;
 * both stay null until set.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 支付数据类
 */

public class PayData implements Serializable{
    private String orderNum;
    private WXPayData wxOrderObject;

    public String getOrderNum() {
        return orderNum;
    }

    public WXPayData getWxOrderObject() {
        return wxOrderObject;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setWxOrderObject(WXPayData wxOrderObject) {
        this.wxOrderObject = wxOrderObject;
    }
}

/*
 * Serializable pair of an order number and an aliPayObject string. Each has a plain getter and
 * setter and is null until set.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class AliPayData implements Serializable {
  private String orderNum;
  private String aliPayObject;

    public String getOrderNum() {
        return orderNum;
    }

    public String getAliPayObject() {
        return aliPayObject;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setAliPayObject(String aliPayObject) {
        this.aliPayObject = aliPayObject;
    }
}

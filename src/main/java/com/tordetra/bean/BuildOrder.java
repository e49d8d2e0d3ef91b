/*
 * Serializable order for a single supplier. It holds supplier, channel and depot codes, identity
 * card name and number, fee and coupon strings, an order status, delivery address fields and a
 * list of SubOrder lines. Every accessor is a plain read or write with no validation. Strings and
 * the list stay null and the int codes stay 0 until set.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildOrder implements Serializable {
    private int supplierId;
    private String supplierName;
    private int channelType;
    private int depotType;
    private String cardName;
    private String cardNum;
    /**
     * logisticsFee, coupon and orderFee are strings, so no arithmetic or rounding happens in this
     * class. Callers parse them when they need numbers.
     */
    private String logisticsFee;
    private String coupon;
    private int orderStatus;
    private String orderFee;
    private String addressDetail;
    private String addressName;
    private String addressPhone;
    /**
     * The subOrders list is held by reference. Changes made to it after setSubOrders show through
     * getSubOrders.
     */
    private ArrayList<SubOrder>subOrders;
    private String addressPostCode;

    /**
     * cardName and cardNum are plain strings with no format check.
     */
    public String getCardName() {
        return cardName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setDepotType(int depotType) {
        this.depotType = depotType;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getDepotType() {
        return depotType;
    }

    /**
     * The post code is a string, so leading zeros survive.
     */
    public String getAddressPostCode() {
        return addressPostCode;
    }

    public void setAddressPostCode(String addressPostCode) {
        this.addressPostCode = addressPostCode;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderFee() {
        return orderFee;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getAddressPhone() {
        return addressPhone;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getLogisticsFee() {
        return logisticsFee;
    }

    public String getCoupon() {
        return coupon;
    }

    public ArrayList<SubOrder> getSubOrders() {
        return subOrders;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderFee(String orderFee) {
        this.orderFee = orderFee;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setAddressPhone(String addressPhone) {
        this.addressPhone = addressPhone;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setLogisticsFee(String logisticsFee) {
        this.logisticsFee = logisticsFee;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setSubOrders(ArrayList<SubOrder> subOrders) {
        this.subOrders = subOrders;
    }
}

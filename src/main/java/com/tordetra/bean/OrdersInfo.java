/*
 * Holds the full detail of one main order: its number, status code and creation time, the total
 * fee, the delivery contact and address, logistics id, message and fee, coupon deduction, the
 * times of payment confirmation, shipment start, close and confirmation, the payment type code, a
 * trade id, and the list of OrderItem sub-orders. Money and time values are kept as Strings, so
 * callers parse them before doing sums or comparisons. Every field is read and written through a
 * plain getter and setter, with no validation or derived values.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 请求订单信息数据类
 */

public class OrdersInfo implements Serializable{
    /**
     * id is a separate int key from orderNum; both are stored exactly as given.
     */
    private int id;//主键
    private String orderNum;//主单编号
    /**
     * orderStatus and payType are bare int codes; this class defines no constants for their values
     * and both are 0 until set.
     */
    private int orderStatus;//订单状态
    private String createDate;//创建时间
    /**
     * orderFee is not recomputed from subOrders, logisticsFee or coupon; it is whatever text was
     * set.
     */
    private String orderFee;//订单总金额
    /**
     * The address fields are four separate Strings with no format checks, for example on the phone
     * number or postcode.
     */
    private String addressDetail;//收货地址详细信息
    private String addressPhone;//收货地址手机号码
    private String addressName;//收货地址姓名
    private String addressPostCode;//邮政编码
    private String orderDesc;//订单备注
    /**
     * logisticsId is 0 when never set, which this class does not distinguish from a real id of 0.
     */
    private int logisticsId;//物流id
    private String logisticsMessage;//物流信息
    private String logisticsFee;//运费
    private String coupon;//优惠券抵扣总金额
    /**
     * Each of the four event times is independent and stays null until set; nothing here checks
     * that they run in order.
     */
    private String payConfirmTime;//付款确认时间
    private String shipmentStartTime;//发货开始时间
    private String orderCloseTime;//订单完成时间
    private String orderConfirmTime;//订单确认时间
    private int payType;//支付类型

    private String tradeId;//微信交易号
    /**
     * subOrders is stored and returned by reference, so edits through the returned list change
     * this object's list.
     */
    private ArrayList<OrderItem> subOrders;

    public int getId() {
        return id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getCreateDate() {
        return createDate;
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

    public String getAddressPostCode() {
        return addressPostCode;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public int getLogisticsId() {
        return logisticsId;
    }

    public String getLogisticsMessage() {
        return logisticsMessage;
    }

    public String getLogisticsFee() {
        return logisticsFee;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getPayConfirmTime() {
        return payConfirmTime;
    }

    public String getShipmentStartTime() {
        return shipmentStartTime;
    }

    public String getOrderCloseTime() {
        return orderCloseTime;
    }

    public String getOrderConfirmTime() {
        return orderConfirmTime;
    }

    public int getPayType() {
        return payType;
    }

    public String getTradeId() {
        return tradeId;
    }

    public ArrayList<OrderItem> getSubOrders() {
        return subOrders;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public void setAddressPostCode(String addressPostCode) {
        this.addressPostCode = addressPostCode;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setLogisticsId(int logisticsId) {
        this.logisticsId = logisticsId;
    }

    public void setLogisticsMessage(String logisticsMessage) {
        this.logisticsMessage = logisticsMessage;
    }

    public void setLogisticsFee(String logisticsFee) {
        this.logisticsFee = logisticsFee;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setPayConfirmTime(String payConfirmTime) {
        this.payConfirmTime = payConfirmTime;
    }

    public void setShipmentStartTime(String shipmentStartTime) {
        this.shipmentStartTime = shipmentStartTime;
    }

    public void setOrderCloseTime(String orderCloseTime) {
        this.orderCloseTime = orderCloseTime;
    }

    public void setOrderConfirmTime(String orderConfirmTime) {
        this.orderConfirmTime = orderConfirmTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setSubOrders(ArrayList<OrderItem> subOrders) {
        this.subOrders = subOrders;
    }
}

/*
 * Summarises one main order for list display: id, order number, status code, creation time, fee as
 * text, and the OrderItem entries under it.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主订单
 */
public class ParentOrder implements Serializable {
    private int id;
    private String orderNum;//主单编号
    /**
     * orderStatus is an int code with no values defined here.
     */
    private int orderStatus;//主单状态
    private String createDate;//主单创建时间
    private String orderFee;//主单付款金额
    /**
     * The list is stored and returned by reference and stays null until set; orderFee is not
     * derived from its items.
     */
    private ArrayList<OrderItem> listSubOrders;//订单商品数组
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

    public ArrayList<OrderItem> getListSubOrders() {
        return listSubOrders;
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

    public void setListSubOrders(ArrayList<OrderItem> listSubOrders) {
        this.listSubOrders = listSubOrders;
    }
}

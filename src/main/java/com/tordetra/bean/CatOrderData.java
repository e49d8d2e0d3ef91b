/*
 * Serializable checkout for a whole cart. It holds the cart ids, identity card fields, cart-level
 * fee, coupon, status and total, delivery address fields, a depot code and a list of CatOrder,
 * which the subOrders of each CatOrder extend to single item lines. Every accessor is a plain read
 * or write with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CatOrderData implements Serializable {
    /**
     * All cart ids sit in one string, not a list. Any split into single ids happens outside this
     * class.
     */
    private String cartIds;
    private String cardName;
    private String cardNum;
    /**
     * The cart-level fee and coupon are strings stored apart from each CatOrder's own logisticsFee
     * and coupon. Nothing here keeps them in step.
     */
    private String cartLogisticsFee;
    private String cartCoupon;
    private int cartOrderStatus;
    private String cartOrderFee;
    private String addressDetail;
    private String addressName;
    private String addressPhone;
    private String addressPostCode;
    private int depotType;
    /**
     * The orders list is stored by reference and is null until setOrders is called.
     */
    private ArrayList<CatOrder>orders;

    public int getCartOrderStatus() {
        return cartOrderStatus;
    }

    public String getCartOrderFee() {
        return cartOrderFee;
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

    public String getCardName() {
        return cardName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCartLogisticsFee() {
        return cartLogisticsFee;
    }

    public String getCartCoupon() {
        return cartCoupon;
    }

    public String getCartIds() {
        return cartIds;
    }

    public int getDepotType() {
        return depotType;
    }

    public ArrayList<CatOrder> getOrders() {
        return orders;
    }

    public void setCartOrderStatus(int cartOrderStatus) {
        this.cartOrderStatus = cartOrderStatus;
    }

    public void setCartOrderFee(String cartOrderFee) {
        this.cartOrderFee = cartOrderFee;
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

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCartLogisticsFee(String cartLogisticsFee) {
        this.cartLogisticsFee = cartLogisticsFee;
    }

    public void setCartCoupon(String cartCoupon) {
        this.cartCoupon = cartCoupon;
    }

    public void setCartIds(String cartIds) {
        this.cartIds = cartIds;
    }

    public void setDepotType(int depotType) {
        this.depotType = depotType;
    }

    public void setOrders(ArrayList<CatOrder> orders) {
        this.orders = orders;
    }
}

/*
 * Describes one line of an order: the ordered goods by item and SKU id, title and main image, the
 * prices kept as Strings, the quantity, and integer codes for the sub-order status, after-sale
 * status and channel; every field has a plain getter and setter with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单子项
 */
public class OrderItem implements Serializable{
    private int id;
    private String subOrderNum;//子订单编号
    private String itemMainImage;//商品主图
    private String itemTitle;//商品标题
    /**
     * Prices are held as text, so any arithmetic on itemFee or originalPrice needs the caller to
     * parse them first.
     */
    private String itemFee;//商品实际价格
    private String originalPrice;//商品原价
    /**
     * buyNum is an int with no lower bound checked here; it stays 0 until set.
     */
    private int buyNum;//购买总件数
    private int subOrderStatus;//子订单状态
    private int refundStatus;//售后状态
    private int itemId;//商品id
    private int skuId;//商品sku编号
    /**
     * The getter and setter share this list by reference, so changes made through the returned
     * list show up in this object.
     */
    private ArrayList<String> skuPairsValue;//sku属性对值
    /**
     * channelType, like the status fields, is a bare int code; no values are defined in this
     * class.
     */
    private int channelType;//来源信息

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getId() {
        return id;
    }

    public String getSubOrderNum() {
        return subOrderNum;
    }

    public int getSubOrderStatus() {
        return subOrderStatus;
    }

    public String getItemFee() {
        return itemFee;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemMainImage() {
        return itemMainImage;
    }

    public int getSkuId() {
        return skuId;
    }

    public ArrayList<String> getSkuPairsValue() {
        return skuPairsValue;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubOrderNum(String subOrderNum) {
        this.subOrderNum = subOrderNum;
    }

    public void setSubOrderStatus(int subOrderStatus) {
        this.subOrderStatus = subOrderStatus;
    }

    public void setItemFee(String itemFee) {
        this.itemFee = itemFee;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemMainImage(String itemMainImage) {
        this.itemMainImage = itemMainImage;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setSkuPairsValue(ArrayList<String> skuPairsValue) {
        this.skuPairsValue = skuPairsValue;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }
}

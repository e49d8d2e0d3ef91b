/*
 * Describes one product line inside an order, with its after-sales status, prices, chosen
 * specification, quantity and stock. Values are set and read one field at a time through plain
 * accessors that neither validate nor convert them. Prices are strings and counts are ints, so the
 * class itself does no price or stock arithmetic.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用于子订单详情的实体类
 */
public class SubOrder implements Serializable {
    /**
     * An unset status reads as 0, and the listed codes skip 5, so neither 0 nor 5 has a meaning
     * given here.
     */
    private int subOrderStatus;         //售后单商品状态码，1、退款；2、退部分金额；3、换货；4、售后完成；6、售后申请失败
    /**
     * Both this and originalPrice are text, so comparing the final price with the original price
     * requires parsing both.
     */
    private String itemFee;             //商品最终价格
    private int itemId;                 //商品ID
    private String itemTitle;           //商品标题
    private String originalPrice;       //商品原价
    private String itemMainImage;       //商品图片
    private int skuId;                  //商品售后单级id
    /**
     * Each entry packs one specification as a single "key:value" string, and nothing in this class
     * splits it.
     */
    private ArrayList<String> skuPairsValue;    //规格"key:value"
    private int buyNum;                 //购买数量
    private int itemStock;              //商品库存

    public void setSubOrderStatus(int subOrderStatus) {
        this.subOrderStatus = subOrderStatus;
    }

    public void setItemFee(String itemFee) {
        this.itemFee = itemFee;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setItemMainImage(String itemMainImage) {
        this.itemMainImage = itemMainImage;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    /**
     * Keeps the caller's list object, so changes made to it later remain visible through
     * getSkuPairsValue.
     */
    public void setSkuPairsValue(ArrayList<String> skuPairsValue) {
        this.skuPairsValue = skuPairsValue;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setItemStock(int itemStock) {
        this.itemStock = itemStock;
    }

    public int getSubOrderStatus() {
        return subOrderStatus;
    }

    public String getItemFee() {
        return itemFee;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getOriginalPrice() {
        return originalPrice;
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

    public int getItemStock() {
        return itemStock;
    }
}

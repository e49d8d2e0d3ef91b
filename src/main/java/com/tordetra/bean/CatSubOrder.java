/*
 * Serializable item line within a CatOrder. It holds a status, price strings, item and SKU ids,
 * title, image, SKU attribute values, buy count and stock, each behind a plain getter and setter
 * with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CatSubOrder implements Serializable {
    private int subOrderStatus;
    /**
     * itemFee and originalPrice are strings with no parsing, so a maintainer must convert them
     * before any comparison.
     */
    private String itemFee;
    private int itemId;
    private String itemTitle;
    private String originalPrice;
    private String itemMainImage;
    private int skuId;
    private ArrayList<String>skuPairsValue;
    /**
     * buyNum and itemStock are independent ints. No check keeps buyNum at or below itemStock, and
     * 0 is their default.
     */
    private int buyNum;
    private int itemStock;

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

    public void setSkuPairsValue(ArrayList<String> skuPairsValue) {
        this.skuPairsValue = skuPairsValue;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setItemStock(int itemStock) {
        this.itemStock = itemStock;
    }
}

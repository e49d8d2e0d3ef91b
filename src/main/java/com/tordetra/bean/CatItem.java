/*
 * Serializable cart line of a single SKU. It holds item, SKU, user and supplier ids, price
 * strings, title, image, SKU attribute values, buy count, stock, channel and depot codes, and
 * three boolean flags named isSelect, isLose and isFristLose. Every accessor reads or writes its
 * field directly, with no range or consistency check.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CatItem implements Serializable {
    private int id;
    private int userId;
    private String itemFee;
    private String originalPrice;
    private int itemId;
    private String itemTitle;
    private String itemMainImage;
    private int skuId;
    /**
     * The SKU attribute values are a list of strings held by reference. The list is null until
     * set.
     */
    private ArrayList<String>skuPairsValue;
    private int buyNum;
    private int itemStock;
    private int supplierId;
    private String name;
    private int channelType;
    private int depotType;
    /**
     * These three flags start false. Their setters are named setIsSelect, setIsLose and
     * setIsFristLose rather than setSelect and similar, because they follow the field names.
     */
    private boolean isSelect;
    private boolean isLose;
    private boolean isFristLose;

    public ArrayList<String> getSkuPairsValue() {
        return skuPairsValue;
    }

    public void setSkuPairsValue(ArrayList<String> skuPairsValue) {
        this.skuPairsValue = skuPairsValue;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Writes the flag as given. No other field changes with it, so every flag must be set one by
     * one.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isLose() {
        return isLose;
    }

    public void setIsLose(boolean isLose) {
        this.isLose = isLose;
    }

    public boolean isFristLose() {
        return isFristLose;
    }

    public void setIsFristLose(boolean isFristLose) {
        this.isFristLose = isFristLose;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * itemFee and originalPrice are strings, so any price comparison or sum must parse them first.
     */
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

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    /**
     * Nothing compares itemStock with buyNum. A buy count above the stock is stored unchanged.
     */
    public void setItemStock(int itemStock) {
        this.itemStock = itemStock;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setDepotType(int depotType) {
        this.depotType = depotType;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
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

    public int getBuyNum() {
        return buyNum;
    }

    public int getItemStock() {
        return itemStock;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getName() {
        return name;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getDepotType() {
        return depotType;
    }
}

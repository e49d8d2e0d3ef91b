/*
 * Holds one flash-sale product: its id, two status ints, title, image, current and original
 * prices, a price-range flag, three time strings and one client-only flag. Values are stored
 * unchanged, with no parsing, so any countdown or price logic has to work from these raw Strings.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 抢购商品
 */
public class SnapGoods implements Serializable {

    private int id;
    /**
     * A second int kept apart from buyStatus; no codes for it are defined here.
     */
    private int status;

    /**
     * 1抢购中 0未开始
     */
    private int buyStatus;
    private String title;
    private String image;
    /**
     * Kept as a String, so it is shown as received and never computed on here.
     */
    private String price;
    private String originalPrice;
    /**
     * Flag kept beside price; price stays a String either way.
     */
    private boolean hasPriceRange;
    /**
     * Start, end and current time are all unparsed Strings; nothing here compares them or derives
     * buyStatus from them.
     */
    private String startTime;
    private String endTime;
    /**
     * Set like the other two times and not read from the device clock here.
     */
    private String currentTime;

    /**
     * 是否第一次显示(本地)
     */
    private boolean isFristPush;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(int buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isHasPriceRange() {
        return hasPriceRange;
    }

    public void setHasPriceRange(boolean hasPriceRange) {
        this.hasPriceRange = hasPriceRange;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public boolean isFristPush() {
        return isFristPush;
    }

    /**
     * The setter keeps the field's full name, so it reads setIsFristPush while the getter is
     * isFristPush.
     */
    public void setIsFristPush(boolean isFristPush) {
        this.isFristPush = isFristPush;
    }
}

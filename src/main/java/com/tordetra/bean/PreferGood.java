/*
 * Holds one welfare product for display: its id, sale status, channel, title, image and price.
 * Every value is stored and returned unchanged, with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 福利商品
 */
public class PreferGood implements Serializable {

    private int id;

    /**
     * 状态 1在售 -1下架 -2售罄
     */
    private int status;
    /**
     * Plain int with no meaning defined here; it defaults to 0.
     */
    private int channelId;
    private String title;
    private String image;
    /**
     * Kept as a String, so it is shown as received and never parsed or computed here.
     */
    private String price;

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

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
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
}

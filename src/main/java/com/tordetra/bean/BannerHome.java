/*
 * Carries one banner entry: an image, plus the target it opens, picked by type from either the
 * internal dataId or the web page url.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 轮播图
 */
public class BannerHome implements Serializable {

    /**
     * 跳转的内部ID
     */
    private int dataId;

    /**
     * 类型 1测评 2话题 3网页 4笔记 5商品 8专辑
     */
    private int type;
    /**
     * Image address for the banner, stored as given with no check.
     */
    private String image;

    /**
     * 网页地址
     */
    private String url;

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Keeps a note draft: body text plus image addresses.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 笔记草稿
 */
public class DraftNote implements Serializable {

    /**
     * 正文
     */
    private String detail;

    /**
     * 图片地址
     */
    private String[] images = new String[0];

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Stores the given array itself, so later writes to it show up here; passing null replaces the
     * empty default.
     */
    public void setImages(String[] images) {
        this.images = images;
    }
}

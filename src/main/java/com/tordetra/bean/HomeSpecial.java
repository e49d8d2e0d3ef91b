/*
 * Holds one home-page album entry with its data id, title and image.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 首页专辑
 */
public class HomeSpecial implements Serializable {

    /**
     * Identifier for this entry, 0 until set; title and image stay null until set.
     */
    private int dataId;
    private String title;
    private String image;

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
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
}

/*
 * Holds the content linked to a message: an id, an int type code, a title and an image.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 消息关联的内容
 */
public class Extras implements Serializable {

    /**
     * Id of the linked content, read together with type; both default to 0 until set.
     */
    private int dataId;
    private int type;
    private String title;
    private String image;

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

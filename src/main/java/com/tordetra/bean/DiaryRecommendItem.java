/*
 * Holds one item recommended inside a note, with an id, a type code, a title and an image, all
 * stored as plain values.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 笔记中的推荐项
 */
public class DiaryRecommendItem implements Serializable {

    /**
     * Identifier whose meaning depends on type; 0 until set.
     */
    private int id;

    /**
     * 类型 1商品 3测评
     */
    private int type;
    private String title;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

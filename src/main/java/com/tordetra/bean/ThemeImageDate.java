/*
 * Holds one topic image with its view count and a first-view flag, all stored and returned
 * unchanged.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 话题图片
 */
public class ThemeImageDate implements Serializable {

    private String image;

    /**
     * 阅读数
     */
    private int viewNum;
    /**
     * Plain flag that defaults to false; it does not change viewNum.
     */
    private boolean firstView;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public boolean isFirstView() {
        return firstView;
    }

    public void setFirstView(boolean firstView) {
        this.firstView = firstView;
    }
}

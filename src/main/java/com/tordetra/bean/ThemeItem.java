/*
 * Holds one topic for list display: its id, title, subtitle, category name, image, view count and
 * two flags for featured and recommended. The flags are independent booleans that default to
 * false, so an item can carry both, either or neither. Every value is stored and returned
 * unchanged, with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 话题
 */
public class ThemeItem implements Serializable {

    private int id;
    private String title;
    /**
     * Secondary line of text, separate from title and null until set.
     */
    private String subTitle;
    /**
     * Category shown only as a name; there is no category id here.
     */
    private String categoryName;
    private String image;
    /**
     * Plain int that defaults to 0 and is never incremented here.
     */
    private int viewNum;

    /**
     * 精选
     */
    private boolean hasFeatured;

    /**
     * 推荐
     */
    private boolean hasRecommend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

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

    /**
     * Boolean getters use the is-prefix on top of the has-prefixed field names.
     */
    public boolean isHasFeatured() {
        return hasFeatured;
    }

    public void setHasFeatured(boolean hasFeatured) {
        this.hasFeatured = hasFeatured;
    }

    public boolean isHasRecommend() {
        return hasRecommend;
    }

    public void setHasRecommend(boolean hasRecommend) {
        this.hasRecommend = hasRecommend;
    }
}

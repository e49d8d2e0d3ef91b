/*
 * Holds one home-page list entry: text fields, three counters, a favorite flag and the author as
 * an Evaluation object.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 首页列表项
 */
public class HomeItem implements Serializable {

    /**
     * Title, subtitle and summary are plain Strings with no length or null handling here.
     */
    private String title;
    private String subtitle;
    private String summary;
    private String image;
    /**
     * Comment, favorite and share counts are ints that default to 0; this class changes them only
     * through the setters.
     */
    private int commentNum;
    private int favoriteNum;
    private int shareNum;
    /**
     * Favorite flag, false by default; it is not tied to favoriteNum, so code that toggles one
     * must update the other itself.
     */
    private boolean hasFavorite;

    /**
     * 作者
     */
    private Evaluation userInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    public Evaluation getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Evaluation userInfo) {
        this.userInfo = userInfo;
    }
}

/*
 * Gathers the detail counters for one topic, its comment, favorite and share counts, along with
 * whether it is favorited and a nested ShareInfo. The counters and the flag are independent
 * fields, so toggling hasFavorite leaves favoriteNum unchanged, and callers that change one must
 * update the other themselves.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 话题详情
 */
public class ThemeInfo implements Serializable {

    private int id;
    /**
     * Plain int counters that default to 0 and are never adjusted here.
     */
    private int commentNum;
    private int favoriteNum;
    private int shareNum;
    /**
     * Not linked to favoriteNum; setting it leaves the count unchanged.
     */
    private boolean hasFavorite;
    /**
     * Stored by reference, so later edits to that ShareInfo show here; null until set.
     */
    private ShareInfo shareInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}

/*
 * Holds one entry of the living list: id, status, title, image, favorite flag and counters, plus
 * an optional evaluation and share info. LivingListAdapter reads its display fields from here. The
 * evaluation supplies the poster's details and may be null, in which case those parts of the row
 * are blanked or hidden.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class LivingItem implements Serializable{

    private int id;
    /**
     * LivingListAdapter maps -1, -2 and -3 to flag drawables and hides the flag for any other
     * value, including the default 0.
     */
    private int status;
    private int categoryId;
    private String title;
    private String image;
    /**
     * Decides which of the two favorite icons a row shows. favoriteNum is displayed separately and
     * does not change when this flag changes.
     */
    private boolean hasFavorite;
    private int favoriteNum;//收藏数量
    private int commentNum;//评论数量
    private int shareNum;//分享数量
    /**
     * Null until set. The adapter checks it before reading the name, label, time, score, content
     * or avatar.
     */
    private Evaluation evaluation;
    private ShareInfo shareInfo;
    
    
    public int getId() {
        return id;
    }
    public int getStatus() {
        return status;
    }
    public int getCategoryId() {
        return categoryId;
    }
    public String getTitle() {
        return title;
    }
    public String getImage() {
        return image;
    }
    public boolean isHasFavorite() {
        return hasFavorite;
    }
    public int getFavoriteNum() {
        return favoriteNum;
    }
    public int getCommentNum() {
        return commentNum;
    }
    public int getShareNum() {
        return shareNum;
    }
    public Evaluation getEvaluation() {
        return evaluation;
    }
    public ShareInfo getShareInfo() {
        return shareInfo;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }
    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }
    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
    
}

/*
 * Serializable record of one article or travel note. It holds ids, numeric type, status, category
 * and sub-type codes, title texts, a cover image, favorite, featured and recommend flags, and
 * counts of favorites, comments, shares and views. It also holds a timestamp string, a nested
 * ShareInfo and an Evaluation for the author. Every accessor reads or writes its field with no
 * checks, so numbers start at 0, flags at false and objects at null.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class Article implements Serializable {
    //游记ID=articleID
    private int id;
    //文章类型
    private int type;
    //文章状态
    private int status;
    //文章类型二级ID
    private int categoryId;
    //文章类型二级名字
    private String categoryName;
    //文章标题
    private String title;
    //子标题
    private String subtitle;
    //封面图片
    private String image;
    //是否收藏
    private boolean hasFavorite;
    //是否今日推荐
    private boolean hasFeatured;
    //文章收藏数
    private int favoriteNum;
    //文章评论数
    private int commentNum;
    //文章分享数
    private int shareNum;
    //文章发表时间
    private String timestamp;
    //游记浏览次数
    private int viewNum;
    //是否高手推荐
    private boolean hasRecommend;
    //分享信息
    private ShareInfo shareInfo;
    //游记作者信息
    private Evaluation userInfo;
    //游记分类
    private int subType;
    //游记分类对应的中文
    private String subCHTypeValue;
    //游记分类对应的英文
    private String subENTypeValue;

    public String getSubENTypeValue() {
        return subENTypeValue;
    }

    /**
     * The Chinese and English labels are stored separately from subType. Nothing here keeps the
     * three values in step, so whoever sets subType must also set both labels.
     */
    public String getSubCHTypeValue() {
        return subCHTypeValue;
    }

    public void setSubENTypeValue(String subENTypeValue) {
        this.subENTypeValue = subENTypeValue;
    }

    public void setSubCHTypeValue(String subCHTypeValue) {
        this.subCHTypeValue = subCHTypeValue;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    /**
     * The timestamp is kept as the string it was given, with no parsing or format check. Any date
     * handling happens where it is read.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUserInfo(Evaluation userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Stores the reference, so later changes to the passed ShareInfo, or to the Evaluation given
     * to setUserInfo, show through the getters.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setHasRecommend(boolean hasRecommend) {
        this.hasRecommend = hasRecommend;
    }

    public void setHasFeatured(boolean hasFeatured) {
        this.hasFeatured = hasFeatured;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /**
     * The boolean getters are named isHasX because they follow the hasX field names. Renaming them
     * changes the accessor names seen by any caller.
     */
    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getShareNum() {
        return shareNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Evaluation getUserInfo() {
        return userInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public boolean isHasRecommend() {
        return hasRecommend;
    }

    public boolean isHasFeatured() {
        return hasFeatured;
    }
}

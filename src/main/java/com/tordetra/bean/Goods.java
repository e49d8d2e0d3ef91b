/*
 * Carries the full record for one goods item: identity and status, title, image and link, price
 * data, stock and sales counts, shop name, favorite state and counters, plus a nested evaluation,
 * share info, comments and recommended items. Every field has a plain getter and setter with no
 * checks or conversion. Because it is Serializable, every nested type and list element must also
 * be serializable for the whole object to be written.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable{
    private int id;
    private int status;
    private int categoryId;
    private String title;
    private String image;
    private String itemUrl;
    /**
     * Prices are kept as strings, so they are displayed as given and are never parsed or rounded
     * here.
     */
    private String price;
    private String originalPrice;
    /**
     * Nothing here ties this flag to originalPrice. The flag and the field are set independently.
     */
    private boolean hasPriceRange;//是否是价格区间即有原价和现价
    private int quantity;
    private int volume;//销售量
    private boolean flashSale;
    private String shopName;
    /**
     * hasFavorite and favoriteNum are separate fields. Changing one never updates the other.
     */
    private boolean hasFavorite;
    private int favoriteNum;//收藏数量
    private int commentNum;//评论数量
    private int shareNum;//分享数量
    private String outerItemId;
    /**
     * Object fields stay null until they are set, and the getters return them without defaults, so
     * callers must null-check them.
     */
    private Evaluation evaluation;
    private ShareInfo shareInfo;
    /**
     * The lists are stored and returned as the same reference, so changes made through
     * getComments() or getRecommendItems() change this object.
     */
    private ArrayList<CommentItem> comments;
    private ArrayList<RecommendGoods> recommendItems;
    
    
    
    public Evaluation getEvaluation() {
        return evaluation;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public ArrayList<CommentItem> getComments() {
        return comments;
    }

    public ArrayList<RecommendGoods> getRecommendItems() {
        return recommendItems;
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

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setHasPriceRange(boolean hasPriceRange) {
        this.hasPriceRange = hasPriceRange;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setFlashSale(boolean flashSale) {
        this.flashSale = flashSale;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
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

    public void setOuterItemId(String outerItemId) {
        this.outerItemId = outerItemId;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    public void setRecommendItems(ArrayList<RecommendGoods> recommendItems) {
        this.recommendItems = recommendItems;
    }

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

    public String getItemUrl() {
        return itemUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public boolean isHasPriceRange() {
        return hasPriceRange;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isFlashSale() {
        return flashSale;
    }

    public String getShopName() {
        return shopName;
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

    public String getOuterItemId() {
        return outerItemId;
    }

    
}

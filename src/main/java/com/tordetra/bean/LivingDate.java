/*
 * Holds one page of LivingItem entries, together with the category id, the page number, the total
 * count and an image ratio kept as a string.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LivingDate implements Serializable{

    private int categoryId;
    /**
     * The ratio is a String here, unlike the float in GoodDate, so any numeric use needs parsing
     * by the caller.
     */
    private String imageRatio;
    private int page;
    private int totalCount;
    /**
     * The list is null until set. getItems() returns the same list, so adding to it changes this
     * object.
     */
    private ArrayList<LivingItem> items;
    
    
    public int getCategoryId() {
        return categoryId;
    }
    public String getImageRatio() {
        return imageRatio;
    }
    public int getPage() {
        return page;
    }
    public int getTotalCount() {
        return totalCount;
    }
    public ArrayList<LivingItem> getItems() {
        return items;
    }
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
    public void setImageRatio(String imageRatio) {
        this.imageRatio = imageRatio;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    public void setItems(ArrayList<LivingItem> items) {
        this.items = items;
    }
    
}

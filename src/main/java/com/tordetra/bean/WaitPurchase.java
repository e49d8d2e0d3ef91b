/*
 * Holds the upcoming flash-sale section: an image aspect ratio, a total count and the list of sale
 * goods. The accessors store and return these values as given.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Descrition:即将抢购实体类
 */

public class WaitPurchase implements Serializable {
    private float imageRatio;
    /**总数*/
    private int totalCount;
    private ArrayList<SnapGoods> items;

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setItems(ArrayList<SnapGoods> items) {
        this.items = items;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    /**
     * totalCount is set separately from items, so it can differ from items.size(); nothing here
     * ties the two together.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<SnapGoods> getItems() {
        return items;
    }
}

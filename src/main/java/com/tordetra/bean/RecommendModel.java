/*
 * Pairs a list of Recommend items with a float image ratio; both are plain stored values, with the
 * ratio 0.0 and the list null until set.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐选项
 */

public class RecommendModel implements Serializable {
    private float imageRatio;
    private ArrayList<Recommend> items;

    public float getImageRatio() {
        return imageRatio;
    }

    public ArrayList<Recommend> getItems() {
        return items;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setItems(ArrayList<Recommend> items) {
        this.items = items;
    }
}

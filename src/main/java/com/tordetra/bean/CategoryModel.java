/*
 * Serializable pair of a float imageRatio and a list of HomeTab categories. Both have plain
 * accessors, and the list is null until set.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable {
    private float imageRatio;
    private ArrayList<HomeTab> categories;

    public float getImageRatio() {
        return imageRatio;
    }
    public ArrayList<HomeTab> getCategories() {
        return categories;
    }
    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }
    public void setCategories(ArrayList<HomeTab> categories) {
        this.categories = categories;
    }
}

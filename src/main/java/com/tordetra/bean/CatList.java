/*
 * Wraps the category list as an ArrayList of Categories that starts empty; the setter keeps the
 * caller's list rather than copying it.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类列表
 */
public class CatList implements Serializable {

    private ArrayList<Categories> categories = new ArrayList<Categories>();

    public ArrayList<Categories> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Categories> categories) {
        this.categories = categories;
    }
}

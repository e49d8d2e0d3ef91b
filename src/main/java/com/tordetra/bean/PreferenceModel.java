/*
 * Wraps the welfare product list; it starts empty and getter and setter share one reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 福利商品列表
 */
public class PreferenceModel implements Serializable {

    private ArrayList<PreferGood> items = new ArrayList<PreferGood>();

    public ArrayList<PreferGood> getItems() {
        return items;
    }

    public void setItems(ArrayList<PreferGood> items) {
        this.items = items;
    }
}

/*
 * Serializable root of the local region tree: a province with an id, a name and its cities, each
 * of which holds its districts.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省(本地地址数据)
 */
public class AddsProvince implements Serializable {

    private int id;
    private String name;

    /**
     * 下属城市
     */
    private ArrayList<AddsCity> childs = new ArrayList<AddsCity>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so adding to it changes this province; it starts empty, not null.
     */
    public ArrayList<AddsCity> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<AddsCity> childs) {
        this.childs = childs;
    }
}

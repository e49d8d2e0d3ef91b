/*
 * Serializable city record with an id, a name and the list of its districts. It sits between
 * AddsProvince, which holds cities, and AddsDistrict.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 市(本地地址数据)
 */
public class AddsCity implements Serializable {

    private int id;
    private String name;

    /**
     * 下属区县
     */
    private ArrayList<AddsDistrict> childs = new ArrayList<AddsDistrict>();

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

    public ArrayList<AddsDistrict> getChilds() {
        return childs;
    }

    /**
     * Replaces the list outright. Without a call here, getChilds returns the empty list created
     * with the object.
     */
    public void setChilds(ArrayList<AddsDistrict> childs) {
        this.childs = childs;
    }
}

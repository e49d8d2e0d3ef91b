/*
 * Serializable leaf of the region tree: a district with only an id and a name, held in a city's
 * list.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 区县(本地地址数据)
 */
public class AddsDistrict implements Serializable {

    private int id;
    private String name;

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
}

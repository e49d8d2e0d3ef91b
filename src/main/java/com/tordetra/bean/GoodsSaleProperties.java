/*
 * Describes one sale property of a product, with an id, a name and its selectable GoodsType
 * values.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品销售属性(规格)
 */
public class GoodsSaleProperties implements Serializable {

    /**
     * Property id, 0 until set.
     */
    private int id;
    private String name;

    /**
     * 可选值
     */
    private ArrayList<GoodsType> values = new ArrayList<GoodsType>();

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
     * Returns the live list, so selection flags changed on its GoodsType entries are seen through
     * this object.
     */
    public ArrayList<GoodsType> getValues() {
        return values;
    }

    public void setValues(ArrayList<GoodsType> values) {
        this.values = values;
    }
}

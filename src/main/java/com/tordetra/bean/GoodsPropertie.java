/*
 * Pairs a product property name with its values as a String array that starts empty; the setter
 * stores the caller's array itself.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 商品属性
 */
public class GoodsPropertie implements Serializable {

    private String name;
    private String[] value = new String[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}

/*
 * Pairs a service heading with its lines as a String array that starts empty; setValues keeps the
 * caller's array rather than a copy.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 商品服务说明
 */
public class GoodsServiceInfo implements Serializable {

    private String name;
    private String[] values = new String[0];

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}

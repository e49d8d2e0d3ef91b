/*
 * Carries one content block of a topic detail: a type code, an order position, a value string, a
 * price-range flag, a price and two item identifiers. Only stored values are returned, and nothing
 * here sorts by order or interprets type. Unset ints read as 0, the boolean as false and the
 * strings as null.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * Descrition:话题详情中content实体类
 */

public class ThemeInfoContent implements Serializable {
    private int type;
    /**
     * An int position kept as given, so equal or missing positions are not resolved here.
     */
    private int order;
    private String value;
    /**是否含有优惠范围*/
    private boolean hasPriceRange;
    /**QD平台商品id*/
    private String platformItemId;
    /**商品价格*/
    private String price;
    /**第三方平台id*/
    private String outerItemId;

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns false until setHasPriceRange is called, because the field is a primitive boolean.
     */
    public boolean isHasPriceRange() {
        return hasPriceRange;
    }

    public String getPrice() {
        return price;
    }

    public String getPlatformItemId() {
        return platformItemId;
    }

    public String getOuterItemId() {
        return outerItemId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHasPriceRange(boolean hasPriceRange) {
        this.hasPriceRange = hasPriceRange;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPlatformItemId(String platformItemId) {
        this.platformItemId = platformItemId;
    }

    public void setOuterItemId(String outerItemId) {
        this.outerItemId = outerItemId;
    }
}

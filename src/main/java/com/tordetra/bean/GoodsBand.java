/*
 * Holds a brand's description text and logo image address, each a plain String with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 商品品牌
 */
public class GoodsBand implements Serializable {

    private String description;
    /**
     * Logo image address, null until set.
     */
    private String logoImage;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }
}

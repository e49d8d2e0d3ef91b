/*
 * Holds only the image reference for one welfare topic entry.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 福利社专题
 */
public class PreferItem implements Serializable {

    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

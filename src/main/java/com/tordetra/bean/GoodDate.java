/*
 * Pairs one Goods object with a float image ratio. Serializing it also writes the nested Goods,
 * which is Serializable too.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class GoodDate implements Serializable{

    private float imageRatio;

    private Goods item;

    public float getImageRatio() {
        return imageRatio;
    }

    public Goods getItem() {
        return item;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setItem(Goods item) {
        this.item = item;
    }
    
    
}

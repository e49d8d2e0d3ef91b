/*
 * Serializable pair of a float imageRatio and a list of BannerHome entries, with plain accessors.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerData implements Serializable {
    private float imageRatio;
    /**
     * Unlike the other fields, banners has no access modifier, so code in com.tordetra.bean can
     * reach it without the getter.
     */
    ArrayList<BannerHome> banners;

    public float getImageRatio() {
        return imageRatio;
    }

    public ArrayList<BannerHome> getBanners() {
        return banners;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setBanners(ArrayList<BannerHome> banners) {
        this.banners = banners;
    }
}

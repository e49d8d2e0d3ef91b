/*
 * Serializable pair of a float imageRatio and a private list of BannerHome entries. Each has a
 * plain getter and setter, and the list is stored by reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerModel implements Serializable {
    private float imageRatio;
    private ArrayList<BannerHome> banners;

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

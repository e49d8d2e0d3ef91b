/*
 * Serializable holder for a list of HomeSpecial banners together with a single float imageRatio.
 * Each field has a plain getter and setter, and the list is stored by reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumBannerModel implements Serializable {
    private float imageRatio;
    private ArrayList<HomeSpecial> banners;

    public float getImageRatio() {
        return imageRatio;
    }

    public ArrayList<HomeSpecial> getBanners() {
        return banners;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setBanners(ArrayList<HomeSpecial> banners) {
        this.banners = banners;
    }
}

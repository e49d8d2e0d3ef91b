/*
 * Wraps a list of favorited ThemeCollItem entries; it starts empty and the getter returns the live
 * list, not a copy.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的话题列表
 */
public class ThemeCollDate implements Serializable {

    private ArrayList<ThemeCollItem> favorites = new ArrayList<ThemeCollItem>();

    public ArrayList<ThemeCollItem> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<ThemeCollItem> favorites) {
        this.favorites = favorites;
    }
}

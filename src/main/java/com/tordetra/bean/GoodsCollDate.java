/*
 * Wraps the list of saved GoodsCollItem entries, starting as an empty ArrayList; setFavorites
 * keeps the caller's list reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的商品列表
 */
public class GoodsCollDate implements Serializable {

    private ArrayList<GoodsCollItem> favorites = new ArrayList<GoodsCollItem>();

    public ArrayList<GoodsCollItem> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<GoodsCollItem> favorites) {
        this.favorites = favorites;
    }
}

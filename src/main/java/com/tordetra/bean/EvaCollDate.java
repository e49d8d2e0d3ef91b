/*
 * Wraps the list of saved EvaCollItem entries, starting empty; setFavorites keeps the caller's
 * list reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的测评列表
 */
public class EvaCollDate implements Serializable {

    private ArrayList<EvaCollItem> favorites = new ArrayList<EvaCollItem>();

    public ArrayList<EvaCollItem> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<EvaCollItem> favorites) {
        this.favorites = favorites;
    }
}

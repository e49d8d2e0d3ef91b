/*
 * Wraps a list of favorited PersonCollSpecial items; it starts empty, and getter and setter share
 * one list reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的专辑列表
 */
public class PersonCollSpecialData implements Serializable {

    private ArrayList<PersonCollSpecial> favorites = new ArrayList<PersonCollSpecial>();

    public ArrayList<PersonCollSpecial> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<PersonCollSpecial> favorites) {
        this.favorites = favorites;
    }
}

/*
 * Wraps a list of favorited evaluations; it starts empty, and the getter returns the live list,
 * not a copy.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的测评列表
 */
public class PersonCollEvaData implements Serializable {

    private ArrayList<PersonCollEva> favorites = new ArrayList<PersonCollEva>();

    public ArrayList<PersonCollEva> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<PersonCollEva> favorites) {
        this.favorites = favorites;
    }
}

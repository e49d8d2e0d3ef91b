/*
 * Wraps a list of favorited notes; it starts empty, and the setter stores the caller's list
 * itself, with no copy.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的笔记列表
 */
public class PersonCollNoteData implements Serializable {

    private ArrayList<PersonCollNote> favorites = new ArrayList<PersonCollNote>();

    public ArrayList<PersonCollNote> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<PersonCollNote> favorites) {
        this.favorites = favorites;
    }
}

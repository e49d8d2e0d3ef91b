/*
 * Wraps a list of favorited topics; it starts empty and stays non-null unless setFavorites is
 * given null.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏的话题列表
 */
public class PersonCollThemeData implements Serializable {

    private ArrayList<PersonCollTheme> favorites = new ArrayList<PersonCollTheme>();

    public ArrayList<PersonCollTheme> getFavorites() {
        return favorites;
    }

    public void setFavorites(ArrayList<PersonCollTheme> favorites) {
        this.favorites = favorites;
    }
}

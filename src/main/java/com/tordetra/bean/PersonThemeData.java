/*
 * Wraps the user's published topics; the list starts empty and the getter returns the live list,
 * not a copy.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人发布的话题列表
 */
public class PersonThemeData implements Serializable {

    private ArrayList<PersonTheme> topics = new ArrayList<PersonTheme>();

    public ArrayList<PersonTheme> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<PersonTheme> topics) {
        this.topics = topics;
    }
}

/*
 * Wraps the topic list; it starts empty and getter and setter share one reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题列表
 */
public class ThemeData implements Serializable {

    private ArrayList<ThemeItem> topics = new ArrayList<ThemeItem>();

    public ArrayList<ThemeItem> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<ThemeItem> topics) {
        this.topics = topics;
    }
}

/*
 * Holds one evaluation the user published: its id, title and image reference, each stored and
 * returned unchanged, with no checks.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 个人发布的测评
 */
public class PersonEva implements Serializable {

    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String title;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

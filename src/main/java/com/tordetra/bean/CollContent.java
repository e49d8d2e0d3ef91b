/*
 * Base bean for saved items, holding the id, status, title and image; CollNote, CollSpecial,
 * CollTheme and EvaColl extend it without adding anything.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 收藏的内容（测评、笔记、专辑、话题共用的字段）
 */
public class CollContent implements Serializable {

    /**
     * Identifier of the saved item, 0 until set.
     */
    private int id;

    /**
     * 状态 1正常 -1已删除
     */
    private int status;
    private String title;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

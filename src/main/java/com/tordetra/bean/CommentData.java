/*
 * Wraps the comment list; it starts as an empty ArrayList of CommentItem, and setComments replaces
 * it with the caller's list reference.
 */
package com.tordetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论列表
 */
public class CommentData implements Serializable {

    private ArrayList<CommentItem> comments = new ArrayList<CommentItem>();

    public ArrayList<CommentItem> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }
}

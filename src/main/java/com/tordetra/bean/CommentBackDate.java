/*
 * Serializable wrapper that holds one CommentItem behind a getter and setter.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class CommentBackDate implements Serializable {
    //返回评论对象
    private CommentItem comment;

    public CommentItem getComment() {
        return comment;
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;
    }
}

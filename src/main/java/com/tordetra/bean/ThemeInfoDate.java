/*
 * Bundles a topic detail with its comment data and an image aspect ratio. The accessors just store
 * and return these two references and the float.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * Descrition:话题详情的数据实体类
 */

public class ThemeInfoDate implements Serializable {
    private ThemeInfo topic;
    private CommentData commentModel;
    /**
     * A float ratio that stays 0.0 until setImageRatio is called.
     */
    private float imageRatio;

    public float getImageRatio() {
        return imageRatio;
    }

    public ThemeInfo getTopic() {
        return topic;
    }

    public CommentData getCommentModel() {
        return commentModel;
    }

    public void setCommentModel(CommentData commentModel) {
        this.commentModel = commentModel;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setTopic(ThemeInfo topic) {
        this.topic = topic;
    }
}

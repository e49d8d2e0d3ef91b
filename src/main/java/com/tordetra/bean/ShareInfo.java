/*
 * Carries what a share action needs: a title, two text fields, a link, an image and an
 * original-size image. ThemeInfo embeds one of these. Every field is a String that starts null, so
 * callers must check each one before use.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ShareInfo implements Serializable {

    private String title;
    /**
     * Main share text; content2 is stored separately and is not appended to it here.
     */
    private String content;

    /**
     * 更多内容
     */
    private String content2;
    private String url;
    /**
     * Separate from originalImage; setting one never fills the other.
     */
    private String image;

    /**
     * 原图
     */
    private String originalImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(String originalImage) {
        this.originalImage = originalImage;
    }
}

/*
 * Holds one note image: a server id and image reference, plus two client-only values, a
 * delete-button flag and a local image Uri.
 */
package com.tordetra.bean;

import android.net.Uri;
import java.io.Serializable;

/**
 * 个人笔记
 */
public class PersonNote implements Serializable {

    private int id;
    private String image;

    /**
     * 是否显示删除按钮(本地)
     */
    private boolean showDel;

    /**
     * 本地图片(本地)
     */
    private transient Uri uri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

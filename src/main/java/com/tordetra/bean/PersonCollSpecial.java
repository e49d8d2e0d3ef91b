/*
 * Wraps one saved album entry, a CollSpecial, with a timestamp string.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 个人信息-收藏-专辑
 */

public class PersonCollSpecial implements Serializable{
    private String timestamp;
    private CollSpecial album;
    /**
     * showDel works as in the other saved-entry wrappers: false until setShowDel changes it, and
     * independent of album and timestamp.
     */
    private boolean showDel;

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAlbum(CollSpecial album) {
        this.album = album;
    }

    public String getTimestamp() {

        return timestamp;
    }

    public CollSpecial getAlbum() {
        return album;
    }

}

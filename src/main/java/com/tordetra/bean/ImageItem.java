/*
 * Pairs a local image Uri with a checked flag.
 */
package com.tordetra.bean;

import android.net.Uri;
import java.io.Serializable;

/**
 * 本地图片
 */
public class ImageItem implements Serializable {

    /**
     * Transient, so Java serialization drops it and a deserialized item has a null uri while
     * checked survives.
     */
    private transient Uri uri;

    /**
     * 是否选中
     */
    private boolean checked;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

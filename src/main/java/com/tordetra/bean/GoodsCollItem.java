/*
 * Wraps one collection entry as a timestamp string and a nested GoodsColl. The nested object stays
 * null until set, and GoodsCollListAdapter checks it before use.
 */
package com.tordetra.bean;

import java.io.Serializable;

public class GoodsCollItem implements Serializable{

    private String timestamp;
    private GoodsColl item;
    public String getTimestamp() {
        return timestamp;
    }
    public GoodsColl getItem() {
        return item;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public void setItem(GoodsColl item) {
        this.item = item;
    }
    
}

/*
 * Holds one logistics tracking step as two Strings, the description text and its time, with no
 * parsing of the time.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 物流跟踪记录
 */
public class EmsTrack implements Serializable {

    private String info;
    private String time;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

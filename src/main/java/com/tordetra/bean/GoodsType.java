/*
 * Holds one selectable value of a sale property: its id and text, plus three local-only fields for
 * its row, whether it can be chosen, and whether it is chosen.
 */
package com.tordetra.bean;

import java.io.Serializable;

/**
 * 规格的一个可选值
 */
public class GoodsType implements Serializable {

    /**
     * Value id, 0 until set.
     */
    private int id;
    private String value;

    /**
     * 所在行(本地)
     */
    private int whatLine;

    /**
     * 是否可选(本地)
     */
    private boolean light;

    /**
     * 是否选中(本地)
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getWhatLine() {
        return whatLine;
    }

    public void setWhatLine(int whatLine) {
        this.whatLine = whatLine;
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    /**
     * Defaults to false, as light does, so a new value starts unselected and not choosable until
     * light is set.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Maps wheel positions 0..n-1 onto the consecutive integers minValue..maxValue and keeps the
 * selected position clamped to that range, so getValues reads the value at a position inside it.
 */
package com.talbetra.adapter;

/**
 * 滚轮（WheelView）的数字数据：minValue 到 maxValue（含），并记录滚轮当前选中的位置。
 * WheelView 在 setAdapter、setCurrentItem 和滚动停下时调用 setCurrentItem 更新选中位置。
 */
public class NumericWheelAdapter {

    private int minValue;
    private int maxValue;
    /** 当前选中的位置（从 0 开始） */
    private int currentItem = 0;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * 数据个数
     */
    public int getItemsCount() {
        // The count is inclusive: 1990 to 2010 gives 21 items.
        return maxValue - minValue + 1;
    }

    /**
     * 位置 index 上的文字，越界时为 null
     */
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    /**
     * 最长文字的长度
     */
    public int getMaximumLength() {
        // Takes the digit count of the end farther from zero and adds one for a minus sign when
        // minValue is negative: -12..5 gives "12", which is 2 digits, plus 1 for 3.
        int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 由 WheelView 调用，位置限制在数据范围内
     */
    public void setCurrentItem(int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= getItemsCount()) {
            // An index past the end snaps to the last value, e.g. 30 with 21 items becomes 20.
            index = getItemsCount() - 1;
        }
        this.currentItem = index;
    }

    /**
     * 当前选中的值，如 "1990"
     */
    public String getValues() {
        return getItem(currentItem);
    }
}

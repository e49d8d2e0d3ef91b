package com.talbetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 触摸监听能收到全部触摸事件的 RelativeLayout：子 View 消费了事件时，监听（手势）也照样收到，
 * 这样覆盖在图片上的手势可以左右翻页。
 */
public class CustomRelativeLayout extends RelativeLayout {

    private OnTouchListener mTouchListener;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mTouchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mTouchListener != null && mTouchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev) || handled;
    }
}

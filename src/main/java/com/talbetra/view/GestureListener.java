package com.talbetra.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 左右滑动手势监听，子类重写 left()/right()
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /** 判定为滑动的最小水平距离(dp) */
    private static final int MIN_DISTANCE_DP = 50;

    private GestureDetector gestureDetector;
    private float minDistance;

    public GestureListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
        minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > minDistance) {
            return dx < 0 ? left() : right();
        }
        return false;
    }

    /**
     * 向左滑
     */
    public boolean left() {
        return false;
    }

    /**
     * 向右滑
     */
    public boolean right() {
        return false;
    }
}

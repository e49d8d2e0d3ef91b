package com.talbetra.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上拉查看详情的布局：第一个子 View 是前面板（商品信息），第二个子 View 是后面板（图文详情）。
 * 前面板滚到底再上拉，前面板整体上移、露出后面板（OPEN）；后面板在顶部再下拉回到前面板（CLOSE）。
 */
public class SlideDetailsLayout extends ViewGroup {

    /** 拖动超过高度的这个比例就切换面板，否则弹回 */
    private static final float SLIDE_PERCENT = 0.2f;
    private static final int DURATION = 300;

    public enum Status {
        /** 显示详情 */
        OPEN,
        /** 显示前面板 */
        CLOSE
    }

    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }

    private Status mStatus = Status.CLOSE;
    /** 前面板上移的距离，0（CLOSE）到高度（OPEN） */
    private float mSlideOffset;
    private OnSlideDetailsListener mListener;
    private ValueAnimator mAnimator;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        mListener = listener;
    }

    /**
     * 打开详情
     *
     * @param smooth 是否动画
     */
    public void smoothOpen(boolean smooth) {
        slideTo(Status.OPEN, smooth);
    }

    /**
     * 关闭详情
     *
     * @param smooth 是否动画
     */
    public void smoothClose(boolean smooth) {
        slideTo(Status.CLOSE, smooth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSlideOffset = mStatus == Status.OPEN ? h : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /** 按当前偏移摆放两个面板：前面板在上，后面板紧贴其下 */
    private void layoutChildren() {
        int width = getWidth();
        int height = getHeight();
        int offset = (int) mSlideOffset;
        View front = getChildAt(0);
        if (front != null) {
            front.layout(0, -offset, width, height - offset);
        }
        View behind = getChildAt(1);
        if (behind != null) {
            behind.layout(0, height - offset, width, 2 * height - offset);
        }
    }

    private void setSlideOffset(float offset) {
        mSlideOffset = Math.max(0, Math.min(offset, getHeight()));
        layoutChildren();
        invalidate();
    }

    private void slideTo(final Status status, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = status == Status.OPEN ? getHeight() : 0;
        if (!smooth || mSlideOffset == target) {
            setSlideOffset(target);
            setStatus(status);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    setStatus(status);
                }
            }
        });
        mAnimator.start();
    }

    private void setStatus(Status status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        if (SlideDebug.DEBUG) {
            Log.v(SlideDebug.TAG, "status " + status);
        }
        if (mListener != null) {
            mListener.onStatucChanged(status);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = shouldStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging && mSlideOffset > 0 && mSlideOffset < getHeight()) {
                    finishDrag();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    mDragging = shouldStartDrag(ev);
                }
                if (mDragging) {
                    setSlideOffset(mStartOffset - (ev.getY() - mDownY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || (mSlideOffset > 0 && mSlideOffset < getHeight())) {
                    mDragging = false;
                    finishDrag();
                }
                return true;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mStartOffset = mSlideOffset;
    }

    /** 前面板上拉且已滚到底，或后面板下拉且已在顶部时，开始拖动面板 */
    private boolean shouldStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (mStatus == Status.CLOSE && dy < 0) {
            View front = getChildAt(0);
            return front != null && !canScrollAt(front, 1, mDownX - front.getLeft(), mDownY - front.getTop());
        }
        if (mStatus == Status.OPEN && dy > 0) {
            View behind = getChildAt(1);
            return behind != null && !canScrollAt(behind, -1, mDownX - behind.getLeft(), mDownY - behind.getTop());
        }
        return false;
    }

    /** 拖过高度的 SLIDE_PERCENT 就切换状态，否则回到原状态 */
    private void finishDrag() {
        float threshold = getHeight() * SLIDE_PERCENT;
        if (mStatus == Status.CLOSE) {
            slideTo(mSlideOffset > threshold ? Status.OPEN : Status.CLOSE, true);
        } else {
            slideTo(mSlideOffset < getHeight() - threshold ? Status.CLOSE : Status.OPEN, true);
        }
    }

    /**
     * 按下点 (x, y)（view 自身坐标）下面是否有还能朝 direction（1 向下，-1 向上）滚动的 View
     */
    private boolean canScrollAt(View view, int direction, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float gx = x + group.getScrollX();
            float gy = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (gx >= child.getLeft() && gx < child.getRight() && gy >= child.getTop() && gy < child.getBottom()
                        && canScrollAt(child, direction, gx - child.getLeft(), gy - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}

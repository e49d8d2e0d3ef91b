package com.talbetra.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 列表项左滑手势：左滑一段（半滑）或滑过一半宽度（全滑，随后报 onDismiss）时回调，并把点击、长按报给回调。
 * 只针对数据行（不含头部、尾部），位置是 ListView 中的位置（含下拉刷新的头部，所以第一行是 1）。
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

    /** 两段式：滑过1/4宽为半滑，滑过1/2宽为全滑；其他类型任何滑动都算半滑 */
    public static final int Double = 2;

    public int SwipeType;

    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private TouchCallbacks mCallbacks;
    private int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    private boolean mSwiping;
    private boolean mMoved;
    private boolean mLongPressed;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            mCallbacks.onItemLongClick(mDownPosition);
        }
    };

    public ListViewSwipeGesture(PullToRefreshListView listView, TouchCallbacks callbacks, Activity activity) {
        mPullListView = listView;
        mListView = listView.getRefreshableView();
        mCallbacks = callbacks;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSwiping = false;
                mMoved = false;
                mLongPressed = false;
                mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
                // 只处理数据行，头部、尾部不算
                if (mDownPosition < mListView.getHeaderViewsCount()
                        || mDownPosition >= mListView.getCount() - mListView.getFooterViewsCount()) {
                    mDownPosition = ListView.INVALID_POSITION;
                }
                mDownView = null;
                if (mDownPosition != ListView.INVALID_POSITION) {
                    mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
                    mListView.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return false;

            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mSwiping && !mMoved) {
                    if (dx < -mTouchSlop && Math.abs(dx) > Math.abs(dy) && mDownView != null && !mLongPressed) {
                        // 开始左滑：列表不再滚动、不再按下
                        mSwiping = true;
                        mListView.removeCallbacks(mLongPressRunnable);
                        mListView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        mListView.onTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        mMoved = true;
                        mListView.removeCallbacks(mLongPressRunnable);
                    }
                }
                if (mSwiping) {
                    mDownView.setTranslationX(Math.min(dx, 0));
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                mListView.removeCallbacks(mLongPressRunnable);
                if (mSwiping) {
                    mSwiping = false;
                    float distance = mDownX - event.getX();
                    int width = mDownView.getWidth();
                    mDownView.animate().translationX(0);
                    if (SwipeType == Double && distance >= width / 2) {
                        mCallbacks.FullSwipeListView(mDownPosition);
                        mCallbacks.onDismiss(mPullListView, new int[]{mDownPosition});
                    } else if (distance >= width / 4) {
                        mCallbacks.HalfSwipeListView(mDownPosition);
                    }
                    return true;
                }
                if (!mMoved && !mLongPressed && mDownPosition != ListView.INVALID_POSITION) {
                    mCallbacks.OnClickListView(mDownPosition);
                } else if (mMoved && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                    mCallbacks.LoadDataForScroll(mListView.getCount());
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL:
                mListView.removeCallbacks(mLongPressRunnable);
                if (mSwiping) {
                    mSwiping = false;
                    mDownView.animate().translationX(0);
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * 手势回调，position 为 ListView 中的位置
     */
    public interface TouchCallbacks {
        void FullSwipeListView(int position);

        void HalfSwipeListView(int position);

        void LoadDataForScroll(int count);

        void onDismiss(PullToRefreshListView listView, int[] reverseSortedPositions);

        void OnClickListView(int position);

        void onItemLongClick(int position);
    }
}

// Stand-in for Android-PullToRefresh's PullToRefreshBase (a small working replacement: a vertical
// LinearLayout around the refreshable view, pulled down by touch to refresh)
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 手指移动距离按一半计，拉起来有阻尼感 */
    private static final float FRICTION = 2.0f;

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新...";

    private final T mRefreshableView;
    private final TextView mHeaderLoadingView;
    private final int mTouchSlop;
    /** 拉过这个距离（px）松手才刷新 */
    private final int mRefreshThreshold;
    private final int mHeaderPadding;

    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;

    private float mInitialY;
    private boolean mIsBeingDragged;
    private int mPullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60 dp in this stub; in the library a release refreshes once the pull passes the
        // height of its header loading layout.
        mRefreshThreshold = (int) (60 * density);
        mHeaderPadding = (int) (12 * density);

        mHeaderLoadingView = new TextView(context);
        mHeaderLoadingView.setGravity(Gravity.CENTER);
        mHeaderLoadingView.setText(TEXT_PULL);
        mHeaderLoadingView.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
        mHeaderLoadingView.setVisibility(GONE);

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 子类创建被包裹的视图，并把 getHeaderLoadingView() 放到它的顶部 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 被包裹的视图已滚到顶，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 下拉时显示提示、刷新时显示“正在刷新”的头部视图，不刷新时隐藏 */
    protected final TextView getHeaderLoadingView() {
        return mHeaderLoadingView;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** 只有下拉一种模式，也是默认的模式 */
    public final void setMode(Mode mode) {
    }

    /** 数据加载完后调用：结束刷新状态，收起头部 */
    public final void onRefreshComplete() {
        // The header is hidden at once here, while the library scrolls it back with an animation.
        if (mRefreshing) {
            mRefreshing = false;
            hideHeader();
        }
    }

    private void startRefreshing() {
        mRefreshing = true;
        showHeader(TEXT_REFRESHING, 0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private void showHeader(String text, int extraTop) {
        mHeaderLoadingView.setText(text);
        mHeaderLoadingView.setPadding(0, mHeaderPadding + extraTop, 0, mHeaderPadding);
        mHeaderLoadingView.setVisibility(VISIBLE);
    }

    private void hideHeader() {
        mHeaderLoadingView.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
        mHeaderLoadingView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mPullDistance = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
                showHeader(mPullDistance >= mRefreshThreshold ? TEXT_RELEASE : TEXT_PULL, mPullDistance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mRefreshThreshold) {
                    startRefreshing();
                } else {
                    hideHeader();
                }
                mPullDistance = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** 拉动方向：下拉 */
    public enum Mode {
        /**
         * This is the only mode in this stub; the library's Mode also has PULL_FROM_END, BOTH,
         * DISABLED and MANUAL_REFRESH_ONLY, set through setMode or the ptrMode attribute.
         */
        PULL_FROM_START
    }

    /** 下拉松开时回调 */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 列表停在最后一项可见时回调 */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
}

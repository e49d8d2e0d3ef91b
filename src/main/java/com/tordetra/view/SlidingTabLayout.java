/*
 * A horizontal tab bar kept in step with a ListView. setListView builds one text tab per title
 * inside a LinearLayout and takes over the list's scroll listener. Tapping a tab makes it current
 * and reports onTabSelect, or onTabReselect if it was already current. Scrolling the list makes
 * current the tab whose index matches the first visible row after the headers, and that change is
 * not reported. The current index drives the tab text styles, the indicator bar drawn in onDraw,
 * and the scroll that centres the current tab.
 */
package com.tordetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talbetra.view.MyTextView;

/**
 * 可横向滚动的标签栏，和 ListView 联动：第 n 个标签对应列表头部之后的第 n 行（模块）。
 * 点标签回调 OnTabSelectListener，列表滚动时高亮当前模块的标签。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECT_COLOR = 0xFF333333;
    private static final int INDICATOR_COLOR = 0xFFFF4C4C;

    private LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private float mDensity;
    private int mCurrentTab;
    private ListView mListView;
    private OnTabSelectListener mListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the bar's full width when the tabs are narrower, so the
        // weight-1 tabs share the spare space evenly.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the indicator bar is drawn in onDraw.
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * 每个标题一个标签，并跟随 listView 的滚动高亮标签
     */
    public void setListView(ListView listView, String[] titles) {
        mListView = listView;
        // Clears the tabs from any earlier call, so the bar can be rebuilt with new titles.
        mTabsContainer.removeAllViews();
        // 15 dp converted to pixels; on a screen with density 2.0 this is 30 px.
        int padding = (int) (15 * mDensity);
        for (int i = 0; i < titles.length; i++) {
            MyTextView tab = new MyTextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab only reports a reselect. The list is never scrolled
                    // here, so on a tap the listener has to move the list itself.
                    if (position == mCurrentTab) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the current index within the new tabs. With 3 titles, a previous index of 5
        // becomes 2. With no titles it becomes 0, which matches no tab, so nothing is highlighted
        // or drawn.
        mCurrentTab = Math.min(mCurrentTab, Math.max(titles.length - 1, 0));
        updateTabStyles();

        // A ListView holds only one scroll listener, so this replaces any listener the list
        // already had.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 头部之后第一个可见的行就是当前模块
                int tab = firstVisibleItem - mListView.getHeaderViewsCount();
                int count = mTabsContainer.getChildCount();
                // With no tabs, setCurrentTab is skipped, so it is never called with an index that
                // has no view.
                if (count > 0) {
                    tab = Math.max(0, Math.min(tab, count - 1));
                    if (tab != mCurrentTab) {
                        // Changes only the highlight and scroll position; the OnTabSelectListener
                        // is not called for changes driven by scrolling.
                        setCurrentTab(tab);
                    }
                }
            }
        });
    }

    /**
     * The only place that moves the current tab: it restyles the tabs, scrolls the bar, and
     * redraws the indicator, in that order.
     */
    private void setCurrentTab(int position) {
        mCurrentTab = position;
        updateTabStyles();
        View tab = mTabsContainer.getChildAt(position);
        // If the index matches no tab, the styles are still updated but the scroll is skipped.
        if (tab != null) {
            // 当前标签滚到标签栏中间
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Triggers onDraw so the indicator moves under the new tab.
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            MyTextView tab = (MyTextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == mCurrentTab ? SELECT_COLOR : TEXT_COLOR);
            // Uses fake bold on the paint instead of a bold typeface, so the text face stays the
            // same.
            tab.getPaint().setFakeBoldText(i == mCurrentTab);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index out of range, which also covers having no tabs.
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        // 当前标签下方的指示线
        float height = 2 * mDensity;
        // The bar is 2 dp tall at the bottom edge, which is 6 px at density 3.0, and spans the
        // current tab from its left edge to its right edge.
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicatorPaint);
    }

    /**
     * Called only for taps on tabs, never for changes caused by scrolling the list.
     */
    public interface OnTabSelectListener {
        void onTabSelect(int position);

        void onTabReselect(int position);
    }
}

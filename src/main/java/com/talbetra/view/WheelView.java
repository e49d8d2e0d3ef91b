/*
 * Draws a vertical picker of VISIBLE_ITEMS rows from a NumericWheelAdapter. The selected value
 * sits in the middle row between two divider lines, with an optional label drawn right after it.
 * Dragging changes scrollOffset, and every half row of drag moves currentItem by one. Each change
 * goes through setCurrent, which clamps the index and writes it into the adapter. When the finger
 * lifts, the offset snaps back to zero so the selected row sits on the centre. Without an adapter
 * nothing is drawn and touches are not consumed.
 */
package com.talbetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talbetra.adapter.NumericWheelAdapter;

/**
 * 滚轮选择器：上下拖动选值，中间一行是选中的值，值的右边画单位（label）。
 * 选中位置变化时同步到 adapter（NumericWheelAdapter.setCurrentItem），调用方用 adapter.getValues() 取值。
 */
public class WheelView extends View {

    /** 可见的行数 */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Row height in dp; the constructor turns it into pixels in itemHeight, which sets both the
     * row spacing and the measured height.
     */
    private static final int ITEM_HEIGHT_DP = 36;
    private static final int TEXT_SIZE_SP = 18;
    private static final int VALUE_COLOR = 0xFF333333;
    private static final int ITEM_COLOR = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private NumericWheelAdapter adapter;
    private String label;
    /**
     * Selected index, kept within 0..count-1 by setCurrent; it is 0 when there is no adapter or
     * the adapter is empty.
     */
    private int currentItem;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in pixels; for example, 36dp at density 2 gives 72.
     */
    private float itemHeight;

    /** 拖动中未满一行的偏移，向下为正 */
    private float scrollOffset;
    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the distance moved since the
     * last event.
     */
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
        itemHeight = ITEM_HEIGHT_DP * density;
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(ITEM_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(VALUE_COLOR);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(density);
    }

    /**
     * 值右边的单位，如 " 年"
     */
    public void setLabel(String label) {
        this.label = label;
        // onMeasure adds the label's text width to the view width, so a new label needs a new
        // layout and not just a redraw.
        requestLayout();
        invalidate();
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        // Applies the old index to the new adapter, clamped to its range, and writes it into that
        // adapter.
        setCurrent(currentItem);
        requestLayout();
    }

    /**
     * 选中位置 index（从 0 开始），超出范围时取最近的一端
     */
    public void setCurrentItem(int index) {
        // Drops any partial drag so the chosen row is drawn centred; if this is called before
        // setAdapter, the index is clamped to 0 because count is then 0.
        scrollOffset = 0;
        setCurrent(index);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void setCurrent(int index) {
        int count = getItemsCount();
        // Clamps into range; with no items, count - 1 is -1, and max(0, -1) gives 0.
        currentItem = Math.max(0, Math.min(index, count - 1));
        if (adapter != null) {
            adapter.setCurrentItem(currentItem);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (adapter != null) {
            // Width for the longest value, estimated as that many widths of the digit 0.
            textWidth = valuePaint.measureText("0") * adapter.getMaximumLength();
        }
        if (label != null) {
            // Counted twice because the value stays centred, so the room the label takes on the
            // right is mirrored on the left.
            textWidth += 2 * valuePaint.measureText(label);
        }
        // itemHeight adds side room; for example, max length 4 with a 20px digit and no label
        // gives 80 + 72 = 152px plus padding.
        int width = (int) (textWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
        // Five rows tall: at an itemHeight of 72px that is 360px plus padding.
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // 选中行上下两条线
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Shift from a row's centre line to the baseline that centres the glyphs vertically;
        // ascent is negative, so this is usually positive.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // half is 3 for five visible rows, so the loop paints seven rows: one more above and one
        // more below than fit, so rows sliding in during a drag are already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = adapter.getItem(currentItem + i);
            // Rows for which the adapter returns null are left blank.
            if (text == null) {
                continue;
            }
            // Row i sits i rows away from the centre, shifted by the current drag offset.
            float y = centerY + i * itemHeight + scrollOffset + baseline;
            canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemPaint);
        }
        if (label != null) {
            float valueWidth = valuePaint.measureText(adapter.getItem(currentItem));
            // The label starts at the right edge of the centred value; alignment switches to LEFT
            // only for this call and is restored so the next draw centres the rows again.
            valuePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + valueWidth / 2, centerY + baseline, valuePaint);
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the drag since the last event; downward is positive.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过半行就换一个选中值，到两端不再滚动
                while (scrollOffset > itemHeight / 2 && currentItem > 0) {
                    // For example, with itemHeight 72, an offset of +50 passes 36, becomes -22,
                    // and the previous item is selected, so dragging down reveals earlier values.
                    scrollOffset -= itemHeight;
                    setCurrent(currentItem - 1);
                }
                while (scrollOffset < -itemHeight / 2 && currentItem < getItemsCount() - 1) {
                    scrollOffset += itemHeight;
                    setCurrent(currentItem + 1);
                }
                // At the first or last item the wheel cannot go further that way, so any offset
                // past the end is dropped.
                if (currentItem == 0 && scrollOffset > 0 || currentItem == getItemsCount() - 1 && scrollOffset < 0) {
                    scrollOffset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停下时对齐到选中行
                scrollOffset = 0;
                // Re-applies the same index to redraw at the snapped position and write the value
                // to the adapter again.
                setCurrent(currentItem);
                return true;
        }
        return true;
    }
}

/*
 * A MyGridView that draws separator lines after its children are drawn. Each cell outside the last
 * column gets a line on its right edge, and each cell outside the last row gets a line along its
 * bottom edge.
 */
package com.tordetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talbetra.view.MyGridView;

/**
 * 按内容撑开全部高度、格子之间画分割线的 GridView
 */
public class LineGridView extends MyGridView {

    private final Paint linePaint = new Paint();

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE5E5E5);
        // A stroke width of 1 is in pixels, not dp, so the line stays one pixel thick on every
        // screen density.
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        int columns = getNumColumns();
        if (count == 0 || columns <= 0) {
            return;
        }
        // Ceiling division of cells by columns. For example, 7 cells in 3 columns give (7 + 2) / 3
        // = 3 rows. Cell 6 then sits in row 2, the last row, and gets no bottom line.
        int rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            // 不是最后一列画右边线，不是最后一行画下边线
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            if (i / columns < rows - 1) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
    }
}

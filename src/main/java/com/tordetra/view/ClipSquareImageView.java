/*
 * Lets the user drag and pinch an image under a fixed square frame, then hands back the framed
 * pixels. onSizeChanged centres the frame and resetMatrix fits the image to cover it. Touches and
 * scale gestures then edit mMatrix, and after each drag or scale step keepFrameCovered shifts the
 * image back so no gap shows inside the frame. mMinScale, set by resetMatrix, bounds zoom between
 * just covering the frame and MAX_SCALE times that. clip() replays the same matrix onto an
 * offscreen canvas, so the output matches the screen.
 */
package com.tordetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 正方形裁剪框的图片控件：图片可拖动、双指缩放，框外半透明遮罩，clip() 取出框内的图片
 */
public class ClipSquareImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /** 裁剪框离控件边的距离(dp) */
    private static final int FRAME_MARGIN_DP = 20;
    /** 相对铺满裁剪框的最小比例，最多放大的倍数 */
    private static final float MAX_SCALE = 4f;

    /**
     * Holds the image placement; the ImageView draws with it through setImageMatrix, and clip()
     * reads it.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Scale at which the image just covers the frame; it stays 0 until resetMatrix runs with both
     * a drawable and a laid-out frame.
     */
    private float mMinScale;
    private float mLastX;
    private float mLastY;
    /**
     * Finger count of the previous event, compared on each event so the drag anchor resets
     * whenever a finger is added or lifted.
     */
    private int mLastPointerCount;

    public ClipSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix instead
        // of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // One density-independent pixel wide, e.g. 3 px on a density-3 screen.
        mBorderPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * 当前图片的显示矩阵（缩放、平移），返回副本
     */
    public Matrix getDisplayMatrix() {
        // Returns a copy, so callers cannot move the image by editing the returned matrix.
        return new Matrix(mMatrix);
    }

    /**
     * 裁剪框内的图片，大小为框的大小
     */
    public Bitmap clip() {
        Drawable drawable = getDrawable();
        // Gives null when there is no image or the view has not been sized yet.
        if (drawable == null || mFrame.isEmpty()) {
            return null;
        }
        // The frame is square, so its width serves for both sides.
        int size = (int) mFrame.width();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shift so the frame's top-left lands at the bitmap origin, then apply the view matrix,
        // which puts each image pixel where it shows on screen, less the frame offset.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.concat(mMatrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Refit after a new bitmap so a matrix sized for the previous image is not kept.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = FRAME_MARGIN_DP * getResources().getDisplayMetrics().density;
        float side = Math.min(w, h) - 2 * margin;
        // Centred square, e.g. w=1080, h=1920 at density 3 gives margin 60, side 960 and frame
        // (60, 480, 1020, 1440).
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        // Refit because the frame has moved; a bitmap set before the first layout meets an empty
        // frame in resetMatrix and is fitted here instead.
        resetMatrix();
    }

    /** 图片缩放到刚好铺满裁剪框，居中 */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || mFrame.isEmpty()) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, so they cannot be fitted and the matrix
        // is left as it is.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // The larger ratio makes the short side fill the frame while the long side overflows; e.g.
        // a 2000x1000 image in a 960 frame gives max(0.48, 0.96)=0.96, shown at 1920x960.
        mMinScale = Math.max(mFrame.width() / dw, mFrame.height() / dh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Centre on the frame: in that example, with the frame centred at x=540, the image's left
        // edge lands at 540-960=-420, 480 px left of the frame.
        mMatrix.postTranslate(mFrame.centerX() - dw * mMinScale / 2, mFrame.centerY() - dh * mMinScale / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, the event is not consumed, so it can reach the parent.
        if (getDrawable() == null) {
            return false;
        }
        // Fed every event first so pinch scaling runs alongside the drag below.
        mScaleDetector.onTouchEvent(event);
        // 多指时以各手指的中点拖动
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Re-anchor when the finger count changes, because the averaged point jumps when a finger
        // joins or leaves; without this the image would leap by that jump.
        if (count != mLastPointerCount || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Drag by how far the averaged point moved since the last event, then clamp.
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            keepFrameCovered();
            mLastX = x;
            mLastY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Cleared so the next gesture anchors afresh even with the same finger count.
            mLastPointerCount = 0;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float current = getCurrentScale();
        float factor = detector.getScaleFactor();
        // Clamp the new scale, then turn it back into a relative factor; e.g. mMinScale 0.96 gives
        // a cap of 3.84, and current 3.6 with factor 1.2 gives 4.32, so the factor becomes
        // 3.84/3.6≈1.067.
        float target = Math.max(mMinScale, Math.min(current * factor, mMinScale * MAX_SCALE));
        factor = target / current;
        // Scale about the fingers' focus point so the spot under them stays put.
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepFrameCovered();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture; false would make the detector ignore the rest of it.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only MSCALE_X is read, which equals the zoom because this view applies only uniform
        // scales and translations, with no rotation.
        return values[Matrix.MSCALE_X];
    }

    /** 平移图片，使裁剪框内始终是图片 */
    private void keepFrameCovered() {
        Drawable drawable = getDrawable();
        // Image bounds in view coordinates under the current matrix.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // On each axis, pull back whichever edge has moved inside the frame; because the scale
        // stays at or above mMinScale, the image is at least frame-sized, so only one edge per
        // axis can fall short.
        if (rect.left > mFrame.left) {
            dx = mFrame.left - rect.left;
        } else if (rect.right < mFrame.right) {
            dx = mFrame.right - rect.right;
        }
        if (rect.top > mFrame.top) {
            dy = mFrame.top - rect.top;
        } else if (rect.bottom < mFrame.bottom) {
            dy = mFrame.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        // Apply the matrix to the ImageView so the change shows on screen.
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame.isEmpty()) {
            return;
        }
        // 框外遮罩和框线
        mMaskPath.reset();
        // Even-odd fill paints the whole view except the frame, dimming everything outside it and
        // leaving the frame clear.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mMaskPath.addRect(mFrame, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        // The border is drawn last, on top of the mask.
        canvas.drawRect(mFrame, mBorderPaint);
    }
}

/*
 * Shows a page bitmap centred in the view and lets touches recolour it. setPage only stores the
 * source bitmap. onSizeChanged builds the mutable copy scaled to fit the view, the Canvas that
 * draws into it and the offsets that centre it, so nothing draws or reacts to touch before the
 * first layout. onTouchEvent turns view coordinates into page coordinates. It then either
 * flood-fills on a press or, in brush mode, draws a line from the last point on each move. getPage
 * returns that same edited bitmap for saving.
 */
package com.fensario.mewarnai.batik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The page of the colouring screen, scaled to fit the view: a tap fills the touched area, or, in
 * brush mode, a drag paints a stroke.
 */
public class CustomView extends View {
    /**
     * One paint serves both modes: its colour is also the fill colour, and its width and round cap
     * only matter for strokes.
     */
    private final Paint mPaint = new Paint();
    /**
     * Stays unchanged; every size change rescales a new page from it, so colouring done before a
     * size change is dropped.
     */
    private Bitmap mSource;
    private Bitmap mPage;
    private Canvas mCanvas;
    /**
     * Page corner inside the view: half the spare width and half the spare height.
     */
    private int mLeft;
    private int mTop;
    /**
     * The last touch point in page coordinates, which is where the next brush segment starts.
     */
    private float mLastX;
    private float mLastY;
    private boolean mBrush = false;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPage(Bitmap page) {
        mSource = page;
    }

    public Bitmap getPage() {
        return mPage;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setBrushSize(int brushSize) {
        mPaint.setStrokeWidth(brushSize);
    }

    public void setBrush(boolean brush) {
        mBrush = brush;
    }

    public boolean isBrush() {
        return mBrush;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSource == null || w == 0 || h == 0)
            return;
        // The copy is mutable ARGB_8888, which both the Canvas and setPixels need in order to
        // write to it.
        mPage = ColorData.fit(mSource, w, h).copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mPage);
        // Example: a 1080 x 1920 view and a 300 x 400 source give a scale of min(3.6, 4.8) = 3.6.
        // The page is then 1080 x 1440, with left 0 and top 240.
        mLeft = (w - mPage.getWidth()) / 2;
        mTop = (h - mPage.getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPage != null)
            canvas.drawBitmap(mPage, mLeft, mTop, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPage == null)
            return false;
        // In the margin these values are negative or past the page size; fill rejects such points,
        // and the canvas clips lines.
        float x = event.getX() - mLeft;
        float y = event.getY() - mTop;
        // In brush mode a press draws nothing and only records the start point. In fill mode,
        // moves and releases only update the last point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mBrush)
                fill((int) x, (int) y);
        } else if (mBrush && event.getAction() == MotionEvent.ACTION_MOVE) {
            mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true keeps the moves of the same gesture coming to this view.
        return true;
    }

    /**
     * Fills the pixels connected to (x, y) that have its colour with the current colour.
     */
    void fill(int x, int y) {
        int w = mPage.getWidth();
        int h = mPage.getHeight();
        int color = mPaint.getColor();
        // Any point outside the page leaves it unchanged.
        if (x < 0 || y < 0 || x >= w || y >= h)
            return;
        // The pixels are stored row by row at index y * w + x, so with w = 300 the point (5, 2) is
        // at index 605.
        int[] pixels = new int[w * h];
        mPage.getPixels(pixels, 0, w, 0, 0, w, h);
        int target = pixels[y * w + x];
        // Besides saving work, this return is needed: if the colour equalled the target, every
        // coloured pixel would still match and be pushed again forever.
        if (target == color)
            return;
        // Each pixel is coloured as it is pushed, so it is pushed at most once.
        int[] stack = new int[w * h];
        // A capacity of w * h is enough because each pixel is pushed at most once.
        int size = 0;
        pixels[y * w + x] = color;
        stack[size++] = y * w + x;
        while (size > 0) {
            int p = stack[--size];
            // Checking the column stops a step left or right from wrapping onto the next row. The
            // p >= w and p + w < w * h checks guard the top and bottom rows. Only the 4 direct
            // neighbours count as connected.
            int px = p % w;
            if (px > 0 && pixels[p - 1] == target) {
                pixels[p - 1] = color;
                stack[size++] = p - 1;
            }
            if (px < w - 1 && pixels[p + 1] == target) {
                pixels[p + 1] = color;
                stack[size++] = p + 1;
            }
            if (p >= w && pixels[p - w] == target) {
                pixels[p - w] = color;
                stack[size++] = p - w;
            }
            if (p + w < w * h && pixels[p + w] == target) {
                pixels[p + w] = color;
                stack[size++] = p + w;
            }
        }
        // Writes all changes back in one call; onTouchEvent redraws afterwards.
        mPage.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}

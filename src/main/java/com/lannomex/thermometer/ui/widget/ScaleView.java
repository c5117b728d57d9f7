/*
 * Draws a column of tick marks: dotCount horizontal lines from x=4 to the view's centre, each
 * ending in a dot, spaced spacing pixels apart and starting at startY. configure sets the measured
 * width, the start and the spacing, then triggers a redraw.
 */
package com.lannomex.thermometer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ScaleView extends View {

    private static final String TAG = ScaleView.class.getSimpleName();

    private Paint paint;

    private int startY = 0;
    private int color = Color.WHITE;
    private int dotSizeDp = 4;
    private int dotCount = 6;
    private int spacing = 10;
    private int width = 80;

    public ScaleView(Context context) {
        super(context);
        initPaint();
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cx = getWidth() / 2;

        // The radius is half the 4dp stroke in pixels; at density 1.5 the stroke is 6 px and the
        // radius is 3.
        int centerDotSize = dpToPx(getContext(), dotSizeDp) / 2;

        for (int i = 0; i < dotCount; i++) {
            // With startY 10 and spacing 20 the six lines sit at y=10, 30, 50, 70, 90 and 110.
            canvas.drawLine(4, startY + spacing * i, cx, startY + spacing * i, paint);
            canvas.drawCircle(cx, startY + spacing * i, centerDotSize, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, heightMeasureSpec);
    }

    public void configure(int width, int startY, int size) {
        this.width = width;
        this.startY = startY;
        this.spacing = size;
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dpToPx(getContext(), dotSizeDp));
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 4dp at density 1.4 is
        // 5.6, which becomes 6.
        return (int) (dp * density + 0.5f);
    }
}

// Stand-in for MPAndroidChart (not available here): a plain View that keeps chart settings, draws the data as polylines
// with the left axis's and x axis's labels, and shows the marker at the entry nearest a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A View that draws each data set as a plain polyline in a plot area worked out by
 * layoutContent(), adds left-axis and x-axis labels and limit lines, and hands the entry nearest a
 * tap to the marker; unlike MPAndroidChart it has no drag, zoom or animation and draws no grid,
 * circles, values, legend or description.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Never read when drawing, so no right-hand axis appears, unlike MPAndroidChart, which shows
     * the right axis unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();

    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private boolean touchEnabled = true;
    /**
     * Stored only, as are the scale, pinch and grid-background settings below; nothing in this
     * stub reads them.
     */
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.LTGRAY;
    private IMarker marker;
    // Visible x range limits (0 = no limit) and the requested left edge of the view.
    private float visibleXRangeMaximum;
    private float visibleXRangeMinimum;
    private float viewLeftX = -Float.MAX_VALUE;
    // The entry a tap picked for the marker; null when nothing is highlighted.
    private Entry highlighted;
    // Worked out by layoutContent(): the plot area in pixels, its visible x window and its y range.
    private float contentLeft, contentTop, contentWidth, contentHeight;
    private float fromX, rangeX, yMin, yMax;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    /** No animation here; just redraws. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
        invalidate();
    }

    /** Puts xValue at the left edge, clamped so the view stays within the data's x range. */
    public void moveViewToX(float xValue) {
        viewLeftX = xValue;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        viewLeftX = -Float.MAX_VALUE;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        data = null;
        viewLeftX = -Float.MAX_VALUE;
        highlighted = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** A tap highlights the entry nearest in x and hands it to the marker. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !layoutContent()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = fromX + (event.getX() - contentLeft) / contentWidth * rangeX;
            highlighted = null;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                ILineDataSet set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (highlighted == null || Math.abs(e.getX() - x) < Math.abs(highlighted.getX() - x)) highlighted = e;
                }
            }
            // The Highlight passed here is empty, unlike MPAndroidChart's, which carries the
            // picked x, y and data set index; MPAndroidChart also draws highlight lines through
            // the point, which this stub does not.
            if (marker != null) marker.refreshContent(highlighted, new Highlight());
            invalidate();
            performClick();
        }
        return true;
    }

    /**
     * Works out the visible x window, the y range and the plot area left after the axis labels;
     * false when there is no data or no room.
     */
    private boolean layoutContent() {
        if (data == null || data.getEntryCount() == 0) return false;
        // Visible x window: the data range, capped to the visible maximum and widened to the minimum.
        float xMin = data.getXMin();
        rangeX = data.getXMax() - xMin;
        if (visibleXRangeMaximum > 0 && rangeX > visibleXRangeMaximum) rangeX = visibleXRangeMaximum;
        if (rangeX < visibleXRangeMinimum) rangeX = visibleXRangeMinimum;
        if (rangeX <= 0) rangeX = 1f;
        fromX = Math.max(xMin, Math.min(viewLeftX, data.getXMax() - rangeX));
        // Y range: the axis values that were set, else the data's own min/max.
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : data.getYMin();
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : data.getYMax();
        if (yMax <= yMin) yMax = yMin + 1f;

        float gap = 4 * getResources().getDisplayMetrics().density;
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        contentLeft = getPaddingLeft();
        contentTop = getPaddingTop();
        if (axisLeft.isEnabled()) {
            setAxisPaint(axisLeft);
            for (String label : labels(axisLeft, yLabelValues())) contentLeft = Math.max(contentLeft, getPaddingLeft() + axisPaint.measureText(label) + gap);
            contentTop += axisPaint.getTextSize() / 2;    // room for the top label, centred on the top edge
            bottom -= axisPaint.getTextSize() / 2;
        }
        if (xAxis.isEnabled()) {
            setAxisPaint(xAxis);
            bottom -= axisPaint.getTextSize() + gap;
            for (String label : labels(xAxis, xLabelValues())) right = Math.min(right, getWidth() - getPaddingRight() - axisPaint.measureText(label) / 2);
        }
        contentWidth = right - contentLeft;
        contentHeight = bottom - contentTop;
        return contentWidth > 0 && contentHeight > 0;
    }

    /** The left axis's label count, evenly from its minimum to its maximum. */
    private List<Float> yLabelValues() {
        List<Float> values = new ArrayList<>();
        int count = axisLeft.getLabelCount();
        // Labels are always spread evenly as if forced, so the force flag of setLabelCount and the
        // top-label flag are ignored; MPAndroidChart without force picks rounded steps instead.
        for (int i = 0; i < count; i++) values.add(yMin + (yMax - yMin) * i / Math.max(count - 1, 1));
        return values;
    }

    /** Multiples of an interval (about a label count's share of the window, a multiple of the granularity) in the window. */
    private List<Float> xLabelValues() {
        List<Float> values = new ArrayList<>();
        float granularity = xAxis.getGranularity();
        float interval = (float) Math.ceil(rangeX / xAxis.getLabelCount() / granularity) * granularity;
        for (float x = (float) Math.ceil(fromX / interval) * interval; x <= fromX + rangeX; x += interval) values.add(x);
        return values;
    }

    private List<String> labels(AxisBase axis, List<Float> values) {
        List<String> labels = new ArrayList<>();
        for (float value : values) labels.add(axis.getValueFormatter().getFormattedValue(value, axis));
        return labels;
    }

    private void setAxisPaint(AxisBase axis) {
        axisPaint.setTextSize(axis.getTextSize() * getResources().getDisplayMetrics().density);
        axisPaint.setColor(axis.getTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setColor(noDataTextColor);
                float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(noDataText, getWidth() / 2f, y, textPaint);
            }
            return;
        }
        if (!layoutContent()) return;
        float left = contentLeft;
        float top = contentTop;
        float width = contentWidth;
        float height = contentHeight;
        float sx = width / rangeX;
        float sy = height / (yMax - yMin);
        float density = getResources().getDisplayMetrics().density;
        drawAxisLabels(canvas, sx, sy, density);

        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, left, width, top + height, yMin, sy, density);
        linePaint.setPathEffect(null);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) continue;
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - fromX) * sx;
                float py = top + height - (e.getY() - yMin) * sy;
                if (i == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, left, width, top + height, yMin, sy, density);
        canvas.restore();
        if (highlighted != null && marker != null) {
            float px = left + (highlighted.getX() - fromX) * sx;
            if (px >= left && px <= left + width) marker.draw(canvas, px, top + height - (highlighted.getY() - yMin) * sy);
        }
    }

    /** The left axis's labels right-aligned beside the plot, the x axis's centred under it. */
    private void drawAxisLabels(Canvas canvas, float sx, float sy, float density) {
        if (axisLeft.isEnabled()) {
            setAxisPaint(axisLeft);
            axisPaint.setTextAlign(Paint.Align.RIGHT);
            List<Float> values = yLabelValues();
            List<String> labels = labels(axisLeft, values);
            float centre = -(axisPaint.descent() + axisPaint.ascent()) / 2;
            for (int i = 0; i < values.size(); i++) {
                canvas.drawText(labels.get(i), contentLeft - 2 * density, contentTop + contentHeight - (values.get(i) - yMin) * sy + centre, axisPaint);
            }
        }
        if (xAxis.isEnabled()) {
            setAxisPaint(xAxis);
            axisPaint.setTextAlign(Paint.Align.CENTER);
            List<Float> values = xLabelValues();
            List<String> labels = labels(xAxis, values);
            for (int i = 0; i < values.size(); i++) {
                // X labels always go under the plot whatever position was set, unlike
                // MPAndroidChart, whose x axis sits on top by default.
                canvas.drawText(labels.get(i), contentLeft + (values.get(i) - fromX) * sx, getHeight() - getPaddingBottom() - axisPaint.descent(), axisPaint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, float left, float width, float bottom, float yMin, float sy, float density) {
        for (LimitLine line : axisLeft.getLimitLines()) {
            float py = bottom - (line.getLimit() - yMin) * sy;
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(line.getLineWidth() * density);
            linePaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(left, py, left + width, py, linePaint);
        }
        linePaint.setPathEffect(null);
    }
}

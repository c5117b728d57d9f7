/*
 * Connects HomeFragment's view fields and its click and touch handlers to the inflated layout.
 * Each required view is found by id and cast to its field's type. Six views forward clicks to
 * target.onClick through a debouncing listener, and the maximum and minimum labels forward raw
 * touches to target.onTouch. A reference to each view with a listener is kept so unbind can remove
 * it, and unbind may run only once per binding.
 */
package com.lannomex.thermometer.ui.fragment;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.ui.widget.ScaleView;
import com.github.mikephil.charting.charts.LineChart;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class HomeFragment_ViewBinding implements Unbinder {

    private HomeFragment target;

    private View headArrowView;
    private View optionView;
    private View thermometerResultView;
    private View thermometerCircleView;
    private View thermometerMarginView;
    private View thermometerMaximumView;
    private View thermometerMinimumView;
    private View moreView;

    /**
     * The suppression covers the two touch listeners below, which handle touches directly instead
     * of going through performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target, View view) {
        // Storing target is what lets unbind later tell whether the binding is still live.
        this.target = target;
        target.mSwitcher = Utils.findRequiredViewAsType(view, R.id.home_switcher, "field 'mSwitcher'", ViewSwitcher.class);
        View source;
        // Views that are both a field and a listener target are found once, cast to the field
        // type, and stored in a local reference for unbind.
        source = Utils.findRequiredView(view, R.id.head_arrow, "field 'mArrow' and method 'onClick'");
        target.mArrow = Utils.castView(source, R.id.head_arrow, "field 'mArrow'", ImageView.class);
        headArrowView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(view, R.id.head_content, "field 'mTitle'", TextView.class);
        // The header option text is a click target as well, so it uses the same find, cast and
        // store pattern.
        source = Utils.findRequiredView(view, R.id.head_option, "field 'mOption' and method 'onClick'");
        target.mOption = Utils.castView(source, R.id.head_option, "field 'mOption'", TextView.class);
        optionView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mCurBattery = Utils.findRequiredViewAsType(view, R.id.current_battery, "field 'mCurBattery'", ImageView.class);
        target.mCurSignal = Utils.findRequiredViewAsType(view, R.id.current_signal, "field 'mCurSignal'", ImageView.class);
        target.mCurMode = Utils.findRequiredViewAsType(view, R.id.current_status, "field 'mCurMode'", TextView.class);
        target.mCurChart = Utils.findRequiredViewAsType(view, R.id.current_chart, "field 'mCurChart'", LineChart.class);
        // The result text, the circle and the margin image all forward to the same onClick, which
        // switches on the clicked view's id.
        source = Utils.findRequiredView(view, R.id.thermometer_result, "field 'mTmResult' and method 'onClick'");
        target.mTmResult = Utils.castView(source, R.id.thermometer_result, "field 'mTmResult'", TextView.class);
        thermometerResultView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mTmUnit = Utils.findRequiredViewAsType(view, R.id.thermometer_unit, "field 'mTmUnit'", TextView.class);
        target.mTmStatus = Utils.findRequiredViewAsType(view, R.id.thermometer_status, "field 'mTmStatus'", TextView.class);
        target.mTmBody = Utils.findRequiredViewAsType(view, R.id.thermometer_body, "field 'mTmBody'", ImageView.class);
        source = Utils.findRequiredView(view, R.id.thermometer_circle, "field 'mTmCircle' and method 'onClick'");
        target.mTmCircle = Utils.castView(source, R.id.thermometer_circle, "field 'mTmCircle'", ImageView.class);
        thermometerCircleView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        source = Utils.findRequiredView(view, R.id.thermometer_margin, "field 'mTmMargin' and method 'onClick'");
        target.mTmMargin = Utils.castView(source, R.id.thermometer_margin, "field 'mTmMargin'", ImageView.class);
        thermometerMarginView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Touch events go straight to target.onTouch without debouncing, and its return value
        // decides whether the view consumes the event.
        source = Utils.findRequiredView(view, R.id.thermometer_maximum, "field 'mTmMaximum' and method 'onTouch'");
        target.mTmMaximum = Utils.castView(source, R.id.thermometer_maximum, "field 'mTmMaximum'", TextView.class);
        thermometerMaximumView = source;
        source.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View clickedView, MotionEvent event) {
                return target.onTouch(clickedView, event);
            }
        });
        source = Utils.findRequiredView(view, R.id.thermometer_minimum, "field 'mTmMinimum' and method 'onTouch'");
        target.mTmMinimum = Utils.castView(source, R.id.thermometer_minimum, "field 'mTmMinimum'", TextView.class);
        thermometerMinimumView = source;
        source.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View clickedView, MotionEvent event) {
                return target.onTouch(clickedView, event);
            }
        });
        // The scale, the record chart and the calendar are fields only, with no listener attached.
        target.mTmScale = Utils.findRequiredViewAsType(view, R.id.thermometer_scale, "field 'mTmScale'", ScaleView.class);
        target.mRecChart = Utils.findRequiredViewAsType(view, R.id.record_chart, "field 'mRecChart'", LineChart.class);
        target.mRecCalendar = Utils.findRequiredViewAsType(view, R.id.record_calendar, "field 'mRecCalendar'", MaterialCalendarView.class);
        // This view has no field in the fragment; it is stored here only so its click listener can
        // be removed in unbind.
        moreView = Utils.findRequiredView(view, R.id.current_more, "method 'onClick'");
        moreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing this.target first makes a second unbind throw instead of touching views that
        // are already released.
        HomeFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Every bound field is nulled, so the fragment holds no views after unbind.
        target.mSwitcher = null;
        target.mArrow = null;
        target.mTitle = null;
        target.mOption = null;
        target.mCurBattery = null;
        target.mCurSignal = null;
        target.mCurMode = null;
        target.mCurChart = null;
        target.mTmResult = null;
        target.mTmUnit = null;
        target.mTmStatus = null;
        target.mTmBody = null;
        target.mTmCircle = null;
        target.mTmMargin = null;
        target.mTmMaximum = null;
        target.mTmMinimum = null;
        target.mTmScale = null;
        target.mRecChart = null;
        target.mRecCalendar = null;
        // Click listeners are removed before the references are dropped, so no view keeps pointing
        // back into the fragment.
        headArrowView.setOnClickListener(null);
        headArrowView = null;
        optionView.setOnClickListener(null);
        optionView = null;
        thermometerResultView.setOnClickListener(null);
        thermometerResultView = null;
        thermometerCircleView.setOnClickListener(null);
        thermometerCircleView = null;
        thermometerMarginView.setOnClickListener(null);
        thermometerMarginView = null;
        // These two views had touch listeners rather than click listeners, so it is the touch
        // listeners that are cleared.
        thermometerMaximumView.setOnTouchListener(null);
        thermometerMaximumView = null;
        thermometerMinimumView.setOnTouchListener(null);
        thermometerMinimumView = null;
        moreView.setOnClickListener(null);
        moreView = null;
    }
}

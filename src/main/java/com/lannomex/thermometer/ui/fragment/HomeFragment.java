/*
 * Runs the home screen of a thermometer app. It has a live page with a draggable thermometer scale
 * and a real-time line chart, and a record page with a calendar that loads one day's readings from
 * the local database or from the server. Readings arrive as EventBus events: GattOperation when
 * settings.isMode() is true, MeasurementEvent otherwise. Each accepted reading goes through
 * addRecord into the shared records list and the live chart, and updateAlarmState starts or stops
 * alerts against the configured limits. The scale geometry is computed once after the first layout
 * pass; updateLimit and onTouch then use it to convert between °C and pixel positions. Dragging a
 * limit label saves it to Config and posts a ConfigState, which onConfigEvent uses to detect mode
 * or unit changes.
 */
package com.lannomex.thermometer.ui.fragment;

import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.Account;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.event.ConfigState;
import com.lannomex.thermometer.event.GattOperation;
import com.lannomex.thermometer.event.MeasurementEvent;
import com.lannomex.thermometer.event.NavigationEvent;
import com.lannomex.thermometer.net.ThermometerApi;
import com.lannomex.thermometer.database.TemperatureRecord;
import com.lannomex.thermometer.service.BluetoothLeService;
import com.lannomex.thermometer.ui.widget.ChartMarkerView;
import com.lannomex.thermometer.ui.widget.ScaleView;
import com.lannomex.thermometer.util.ByteUtils;
import com.lannomex.thermometer.util.ChartDataFactory;
import com.lannomex.thermometer.util.DialogHelper;
import com.lannomex.thermometer.util.TempFormatUtil;
import com.lannomex.thermometer.util.TemperatureParser;
import com.lannomex.thermometer.util.TemperatureQueries;
import com.lannomex.thermometer.util.ToastUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.lannomex.thermometer.util.DecimalMath.add2;
import static com.lannomex.thermometer.util.DecimalMath.celsiusToFahrenheit;
import static com.lannomex.thermometer.util.DecimalMath.divideRounded;
import static com.lannomex.thermometer.util.DecimalMath.multiply2;
import static com.lannomex.thermometer.util.DecimalMath.roundToInt;
import static com.lannomex.thermometer.util.DecimalMath.subtract2;

/**
 * The activity, app and database fields used throughout are inherited. They supply the context,
 * the connection state and chart start time, and local storage for readings.
 */
public class HomeFragment extends BaseFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    @BindView(R.id.head_content) TextView mTitle;

    @BindView(R.id.head_arrow) ImageView mArrow;

    @BindView(R.id.head_option) TextView mOption;

    @BindView(R.id.home_switcher) ViewSwitcher mSwitcher;

    @BindView(R.id.current_chart) LineChart mCurChart;

    @BindView(R.id.current_signal) ImageView mCurSignal;

    @BindView(R.id.current_battery) ImageView mCurBattery;

    @BindView(R.id.current_status) TextView mCurMode;

    @BindView(R.id.record_calendar) MaterialCalendarView mRecCalendar;

    @BindView(R.id.record_chart) LineChart mRecChart;

    @BindView(R.id.thermometer_circle) ImageView mTmCircle;

    @BindView(R.id.thermometer_result) TextView mTmResult;

    @BindView(R.id.thermometer_unit) TextView mTmUnit;

    @BindView(R.id.thermometer_status) TextView mTmStatus;

    @BindView(R.id.thermometer_scale) ScaleView mTmScale;

    @BindView(R.id.thermometer_body) ImageView mTmBody;

    @BindView(R.id.thermometer_margin) ImageView mTmMargin;

    @BindView(R.id.thermometer_maximum) TextView mTmMaximum;

    @BindView(R.id.thermometer_minimum) TextView mTmMinimum;

    /**
     * Current configuration snapshot. It is replaced whenever a ConfigState arrives or a limit
     * drag ends, so every unit, mode and limit check reads the latest stored values.
     */
    private Config settings;

    /**
     * Live readings shown on the current chart, in arrival order. resetForMode and a not-logged-in
     * status clear the list; onConfigEvent reads its last element to redraw the result label after
     * a unit change.
     */
    private List<TemperatureRecord> records;

    /**
     * Mode value seen at the last check. onConfigEvent compares it with the new config so that the
     * page is reset only when the mode actually flips.
     */
    private boolean lastBleMode;

    /**
     * Unit value seen at the last check. When it differs from a new config, the chart and all
     * three labels are redrawn in the new unit.
     */
    private boolean lastCelsius;

    /**
     * True while the record page shows cloud data. showNoData picks its empty text from it, and
     * the header option and date selection use it to choose between the server query and the local
     * query.
     */
    private boolean cloudMode;

    /**
     * Guards layoutListener so that layoutScale runs only once, even if several of the nine
     * registrations fire in the same pass.
     */
    private boolean initialized = false;

    /**
     * Mute toggle for the limit alarm, flipped by tapping the thermometer. While it is false,
     * updateAlarmState never plays alert 0.
     */
    private boolean alarmSoundOn;

    /**
     * Pixel offset of the 45 °C mark from the top of the scale area, set in layoutScale to half
     * the maximum-label height.
     */
    private int scaleTop;

    /**
     * Pixel position of the 25 °C mark. The minimum label's centre is never dragged below it.
     */
    private int bodyBottom;

    /**
     * Pixels per 0.1 °C step. It stays 0 until layoutScale runs, so limit positioning before the
     * first layout places labels as if the whole scale had no height.
     */
    private float pixelsPerStep;

    /**
     * Raw screen Y of the last touch event. Each move shifts the label by the difference from it
     * and then updates it, so the label follows the finger incrementally.
     */
    private int lastTouchY;

    /**
     * Limit value being dragged, in °C. ACTION_DOWN seeds it with the stored limit and each move
     * recomputes it, so a tap without movement saves the unchanged limit.
     */
    private float touchedLimit;

    /**
     * First argument of the last drawLimitLines call. Callers pass the high limit there, and
     * onTouch reuses it to redraw the line that is not being dragged.
     */
    private float lowLimit;

    /**
     * Second argument of the last drawLimitLines call, which callers fill with the low limit.
     */
    private float highLimit;

    /**
     * Calendar pixel width captured by a one-shot layout listener in setupCalendar.
     */
    private int tileWidthDp;

    private int tileHeightDp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate and bind the views before anything else, because every later step touches bound
        // views.
        View contentView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, contentView);
        // Registers for EventBus before any event can need the views; onDestroyView unregisters,
        // keeping the registrations paired.
        EventBus.getDefault().register(this);
        // initState must run before resetForMode, because resetForMode reads settings and clears
        // records, which are created here.
        initState();
        // Must be registered before the first layout pass, or layoutScale never runs and
        // pixelsPerStep stays 0.
        registerLayoutListeners();
        setupCalendar();
        // Starts in the no-reading state with both alerts stopped, the result placeholder shown
        // and the status circle blinking.
        resetForMode(0);
        return contentView;
    }

    private void initState() {
        records = new ArrayList<>();
        // Loads the config and snapshots its mode and unit. onConfigEvent needs those baselines to
        // tell a real change from a repeated post.
        settings = Config.loadConfig(activity);
        lastBleMode = settings.isMode();
        lastCelsius = settings.isUnit();
        cloudMode = false;
        alarmSoundOn = true;
        mArrow.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mOption.setVisibility(View.VISIBLE);
        // Shows the live page immediately, with animations cleared so that the first frame does
        // not slide in.
        switchPage(0, 0, false);
    }

    /**
     * event 0 stops both alerts. event 1 (a disconnect) stops alert 0 and plays alert 1 if the
     * disconnect alarm is on. Other values leave the alerts as they are.
     */
    private void resetForMode(int event) {
        // Clears the status text and returns both limit labels to their dimmed, non-alarm look.
        mTmStatus.setText("");
        mTmMaximum.setAlpha(0.5f);
        mTmMaximum.setBackgroundResource(R.drawable.ic_thermometer_max);
        mTmMinimum.setAlpha(0.5f);
        mTmMinimum.setBackgroundResource(R.drawable.ic_thermometer_min);
        // Hides the battery and signal icons; the level arguments are ignored while visible is
        // false.
        updateBatteryIcon(false, 100);
        updateSignalIcon(false, -30);
        // -1 is the no-reading value that updateLimitText turns into the placeholder.
        updateLimit(mTmResult, -1);
        showNoData(0);
        records.clear();
        // Blinking marks the waiting state; a connect event in onBluetoothEvent stops it right
        // after calling this method.
        setCircleBlinking(true);
        switch (event) {
            case 0:
                stopAlert(0);
                stopAlert(1);
                break;
            case 1:
                stopAlert(0);
                if (settings.isAlarmConnect()) {
                    playAlert(1);
                }
                break;
        }
        // The mode label is shown only when isMode() is false, the mode in which readings come
        // from MeasurementEvent rather than from Bluetooth.
        if (settings.isMode()) {
            mCurMode.setVisibility(View.INVISIBLE);
        } else {
            mCurMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * childIndex 0 is the live page and 1 the record page. For page 1, subIndex 0 selects local
     * records and 1 cloud records; any other subIndex changes neither cloudMode nor the header.
     */
    private void switchPage(int childIndex, int subIndex, boolean animated) {
        // Going to page 1 slides in from the right and going to page 0 from the left. Passing null
        // animations makes the switch instant, as initState and navigation type 1 need.
        if (animated) {
            if (childIndex == 0) {
                mSwitcher.setInAnimation(activity, R.anim.slide_in_left);
                mSwitcher.setOutAnimation(activity, R.anim.slide_out_right);
            } else {
                mSwitcher.setInAnimation(activity, R.anim.slide_in_right);
                mSwitcher.setOutAnimation(activity, R.anim.slide_out_left);
            }
        } else {
            mSwitcher.setInAnimation(null);
            mSwitcher.setOutAnimation(null);
        }
        switch (childIndex) {
            case 0:
                // The live page always clears cloudMode, so a later showNoData(1) starts from the
                // local empty text.
                cloudMode = false;
                break;
            case 1:
                switch (subIndex) {
                    case 0:
                        cloudMode = false;
                        mTitle.setText(R.string.str_home_local_record);
                        mOption.setText(R.string.str_home_cloud);
                        break;
                    case 1:
                        cloudMode = true;
                        mTitle.setText(R.string.str_home_cloud_record);
                        mOption.setText(R.string.str_home_local);
                        break;
                }
                break;
        }
        // Only switches when the target differs, so a repeated request does not replay the slide
        // animation.
        if (childIndex != mSwitcher.getDisplayedChild()) {
            mSwitcher.setDisplayedChild(childIndex);
        }
    }

    private void registerLayoutListeners() {
        // Register OnGlobalLayoutListener
        mTmResult.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmUnit.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmStatus.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmBody.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmCircle.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmMargin.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmMaximum.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmMinimum.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        mTmScale.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setCircleBlinking(boolean animated) {
        if (animated) {
            // Clears any running animation first so that repeated calls restart the blink instead
            // of stacking animations.
            mTmCircle.clearAnimation();
            // Fades between 10% and full opacity over 1 s, reversing forever until cleared.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
            alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
            alphaAnimation.setFillAfter(false);
            mTmCircle.setAnimation(alphaAnimation);
            alphaAnimation.start();
        } else {
            mTmCircle.clearAnimation();
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The flag makes this a one-shot: the listener is removed from all nine observers and
            // later passes do nothing.
            if (!initialized) {
                initialized = true;
                mTmResult.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmUnit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmStatus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmMargin.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmMaximum.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmMinimum.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mTmScale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutScale();
            }
        }
    };

    /**
     * Needs real view sizes, so it may only run after the first layout pass. Before that,
     * getHeight/getWidth return 0 and pixelsPerStep would be 0.
     */
    private void layoutScale() {
        // Example: a maximum label 40 px high gives scaleTop 20, which lets that label's centre
        // sit on the 45 °C mark without being cut off at the top.
        scaleTop = roundToInt(divideRounded(mTmMaximum.getHeight(), 2));
        // Leaves a band 1.2 body-widths tall below the 25 °C mark. Example: a body 500 px high and
        // 100 px wide gives bodyBottom 380; with scaleTop 20, pixelsPerStep is (380-20)/200 = 1.8.
        bodyBottom = mTmBody.getHeight() - roundToInt(multiply2(mTmBody.getWidth(), 1.2f));
        // The span from scaleTop to bodyBottom is split into 200 units. The rest of the file works
        // in 0.1 °C steps (see updateLimit and onTouch), so over 25..45 °C each step is one of
        // these units.
        pixelsPerStep = divideRounded(subtract2(bodyBottom, scaleTop), 200);
        // Passes the pixel height of 40 scale units to the scale view together with the margin
        // width and the top offset, so its six ticks span the scale.
        mTmScale.configure(mTmMargin.getWidth(), scaleTop, roundToInt(multiply2(pixelsPerStep, 40)));
        // Places both limit labels only now that pixelsPerStep is known; with the example above,
        // 40 units are 72 px.
        updateLimit(mTmMaximum, settings.getLimitHigh());
        updateLimit(mTmMinimum, settings.getLimitLow());
    }

    /**
     * Clamping affects only the position: a limit of 50 °C sits on the 45 °C mark but is still
     * labelled 50.0, since updateLimitText gets the unclamped value.
     */
    private void updateLimit(View view, float value) {
        // Safe value
        float safeValue = value;
        // Values at or below 25 become 25, and values at or above 45 become 45.
        if (safeValue <= 25) {
            safeValue = 25;
        }
        if (safeValue >= 45) {
            safeValue = 45;
        }
        // Converts a limit in °C to the label's top margin. The scale is 25..45 °C with the top
        // (scaleTop) at 45, and each 0.1 °C step is pixelsPerStep pixels. Half the label height
        // is subtracted so the label's centre sits on the mark. Example: with scaleTop=20,
        // pixelsPerStep=2, limit 37.5 and label height 40, the result is 20 + (45-37.5)*10*2 -
        // 20 = 150.
        int top = roundToInt(subtract2(roundToInt(add2(scaleTop, multiply2(multiply2(subtract2(45, safeValue), 10), pixelsPerStep))), divideRounded(mTmMaximum.getHeight(), 2.0f)));
        switch (view.getId()) {
            // The result label only gets new text; the computed top is not applied to it.
            case R.id.thermometer_result:
                updateLimitText(view, value);
                break;
            case R.id.thermometer_maximum:
                // Dims the label again after a drag or reset, since onTouch raises it to full
                // opacity while moving.
                view.setAlpha(0.5f);
                // Keeps the current left position and moves only vertically.
                setViewMargin(mTmMaximum, mTmMaximum.getLeft(), top);
                updateLimitText(view, value);
                break;
            case R.id.thermometer_minimum:
                view.setAlpha(0.5f);
                setViewMargin(mTmMinimum, mTmMinimum.getLeft(), top);
                updateLimitText(view, value);
                break;
        }
    }

    private void updateLimitText(View view, float value) {
        String unitStr;
        // isUnit() true means Celsius. Otherwise the °C value is converted before formatting, so
        // callers always pass Celsius.
        if (settings.isUnit()) {
            unitStr = getString(R.string.str_c);
        } else {
            value = celsiusToFahrenheit(value);
            unitStr = getString(R.string.str_f);
        }
        // The result shows two decimals and the limits one. Example: 36.5 °C becomes "36.50" on
        // the result and "36.5" plus the unit string on a limit label.
        DecimalFormat format = new DecimalFormat(".00");
        DecimalFormat format2 = new DecimalFormat(".0");
        switch (view.getId()) {
            case R.id.thermometer_result:
                // This check compares the value after any Fahrenheit conversion.
                if (value == -1 || value == 30.2f) {
                    mTmResult.setText("--/--");
                } else {
                    mTmResult.setText(format.format(value));
                }
                mTmUnit.setText(unitStr);
                break;
            case R.id.thermometer_maximum:
                mTmMaximum.setText(String.format("%s%s", format2.format(value), unitStr));
                break;
            case R.id.thermometer_minimum:
                mTmMinimum.setText(String.format("%s%s", format2.format(value), unitStr));
                break;
        }
    }

    /**
     * Copies the existing parameters, sets only the left and top margins (zeroing right and
     * bottom), and installs them as RelativeLayout parameters.
     */
    private void setViewMargin(View v, int left, int top) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        margin.setMargins(left, top, 0, 0);
        v.setLayoutParams(new RelativeLayout.LayoutParams(margin));
    }

    private void updateSignalIcon(boolean visible, int level) {
        if (visible) {
            mCurSignal.setVisibility(View.VISIBLE);
            // Each 10 below -60 drops one icon. Example: -75 falls in the -70..-80 band and shows
            // ic_signal_2; -95 shows ic_signal_0.
            if (level >= -60) {
                mCurSignal.setImageResource(R.drawable.ic_signal_4);
            } else if (level < -60 && level >= -70) {
                mCurSignal.setImageResource(R.drawable.ic_signal_3);
            } else if (level < -70 && level >= -80) {
                mCurSignal.setImageResource(R.drawable.ic_signal_2);
            } else if (level < -80 && level >= -90) {
                mCurSignal.setImageResource(R.drawable.ic_signal_1);
            } else if (level < -90) {
                mCurSignal.setImageResource(R.drawable.ic_signal_0);
            }
        } else {
            mCurSignal.setVisibility(View.INVISIBLE);
        }
    }

    private void updateBatteryIcon(boolean visible, int level) {
        if (visible) {
            mCurBattery.setVisibility(View.VISIBLE);
            // Levels up to 40 show the empty icon, and each 10 above that adds one bar up to 100.
            // Example: 55 shows ic_battery_2. Values above 100 match no branch and keep the
            // previous image.
            if (level <= 40) {
                mCurBattery.setImageResource(R.drawable.ic_battery_0);
            } else if (level > 40 && level <= 50) {
                mCurBattery.setImageResource(R.drawable.ic_battery_1);
            } else if (level > 50 && level <= 60) {
                mCurBattery.setImageResource(R.drawable.ic_battery_2);
            } else if (level > 60 && level <= 70) {
                mCurBattery.setImageResource(R.drawable.ic_battery_3);
            } else if (level > 70 && level <= 100) {
                mCurBattery.setImageResource(R.drawable.ic_battery_4);
            }
        } else {
            mCurBattery.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drags the maximum or minimum limit label along the scale. Returning true consumes the whole
     * gesture, so these labels receive every move and the up event.
     */
    @OnTouch({R.id.thermometer_maximum, R.id.thermometer_minimum})
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) e.getRawY();
                // Seeds the value that ACTION_UP will save, so a tap without movement stores the
                // current limit again.
                touchedLimit = (v.getId() == R.id.thermometer_maximum) ? settings.getLimitHigh() : settings.getLimitLow();
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetY = (int) e.getRawY() - lastTouchY;
                // Uses the view's laid-out top plus the finger's movement since the last event;
                // lastTouchY is updated at the end of each move.
                int top = v.getTop() + offsetY;
                int bTop;
                int bBottom;
                switch (v.getId()) {
                    case R.id.thermometer_maximum:
                        mTmMaximum.setAlpha(1.0f);
                        // The maximum label must stay at least 20 steps (2.0 °C) above the minimum
                        // label. Example: minimum top 300 and pixelsPerStep 2 give a lower bound
                        // of 260. The upper bound is the 45 °C mark.
                        bTop = roundToInt(subtract2(mTmMinimum.getTop(), multiply2(pixelsPerStep, 20)));
                        if (top <= scaleTop - mTmMaximum.getHeight() / 2) {
                            top = scaleTop - mTmMaximum.getHeight() / 2;
                        } else if (top >= bTop) {
                            top = bTop;
                        }
                        // Turns the label's centre pixel back into °C: (centre - scaleTop) /
                        // pixelsPerStep gives 0.1 °C steps down from 45, rounded to a whole
                        // step. Example: centre 150, scaleTop 20, pixelsPerStep 2 gives 65
                        // steps, so 45 - 6.5 = 38.5.
                        touchedLimit = subtract2(45, multiply2(roundToInt(divideRounded(subtract2(add2(divideRounded(mTmMaximum.getHeight(), 2), top), scaleTop), pixelsPerStep)), 0.1f));
                        setViewMargin(v, v.getLeft(), top);
                        updateLimitText(mTmMaximum, touchedLimit);
                        // Redraws the chart lines with the dragged high value first, keeping the
                        // stored low value as the other line.
                        drawLimitLines(touchedLimit, highLimit);
                        break;
                    case R.id.thermometer_minimum:
                        mTmMinimum.setAlpha(1.0f);
                        // Mirrors the maximum case: at least 2.0 °C below the maximum label, and
                        // its centre no lower than the 25 °C mark at bodyBottom.
                        bTop = roundToInt(add2(mTmMaximum.getTop(), multiply2(pixelsPerStep, 20)));
                        bBottom = roundToInt(subtract2(bodyBottom, divideRounded(mTmMinimum.getHeight(), 2)));
                        if (top <= bTop) {
                            top = bTop;
                        } else if (top >= bBottom) {
                            top = bBottom;
                        }
                        // Same pixel-to-°C conversion as the maximum case, using the minimum
                        // label's height for its centre.
                        touchedLimit = subtract2(45, multiply2(roundToInt(divideRounded(subtract2(add2(top, divideRounded(mTmMinimum.getHeight(), 2)), scaleTop), pixelsPerStep)), 0.1f));
                        setViewMargin(v, v.getLeft(), top);
                        updateLimitText(mTmMinimum, touchedLimit);
                        // Keeps the stored high value first and passes the dragged low value as
                        // the second line.
                        drawLimitLines(lowLimit, touchedLimit);
                        break;
                }
                lastTouchY = (int) e.getRawY();
                break;
            // The limit is saved and broadcast only when the finger is lifted. Config is reloaded
            // so this fragment and other subscribers see the stored value. A tap with no move
            // saves the label's own limit again.
            case MotionEvent.ACTION_UP:
                v.setAlpha(0.5f);
                switch (v.getId()) {
                    case R.id.thermometer_minimum:
                        Config.saveFloat(activity, "KEY_LIMIT_LOW", touchedLimit);
                        break;
                    case R.id.thermometer_maximum:
                        Config.saveFloat(activity, "KEY_LIMIT_HIGH", touchedLimit);
                        break;
                }
                settings = Config.loadConfig(activity);
                EventBus.getDefault().post(new ConfigState(settings));
                break;
        }
        return true;
    }

    /**
     * type 0 sets up the live chart and type 1 the record chart; any other type does nothing.
     * Common styling is applied first and then overridden per chart.
     */
    private void setupChart(int type, LineData data) {
        LineChart lineChart = null;
        switch (type) {
            case 0:
                lineChart = mCurChart;
                break;
            case 1:
                lineChart = mRecChart;
                break;
        }
        if (lineChart != null) {
            // Basic Settings
            lineChart.getDescription().setEnabled(false);
            lineChart.setTouchEnabled(true);
            lineChart.setDragEnabled(true);
            lineChart.setScaleEnabled(false);
            lineChart.setDrawGridBackground(false);
            lineChart.setPinchZoom(false);
            lineChart.getLegend().setEnabled(false);
            // This empty text is replaced in both branches below, so each chart ends up with its
            // own message.
            lineChart.setNoDataText(getString(R.string.str_device_connected));
            lineChart.setNoDataTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // Style
            lineChart.getAxisRight().setEnabled(false);
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setTextSize(8f);
            xAxis.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            xAxis.setGranularity(1f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            YAxis yAxis = lineChart.getAxisLeft();
            yAxis.setTextSize(8f);
            yAxis.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            yAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            yAxis.setDrawLimitLinesBehindData(false);
            yAxis.setDrawTopYLabelEntry(true);
            yAxis.setValueFormatter(unitFormatter);
            // Exactly five y labels are forced, so the fixed 25..45 °C range reads 25, 30, 35, 40,
            // 45.
            yAxis.setLabelCount(5, true);
            ChartMarkerView chartMarkerView = new ChartMarkerView(activity, R.layout.item_chart_marker);
            switch (type) {
                case 0:
                    lineChart.setNoDataText(getString(R.string.str_home_no_connected));
                    xAxis.setDrawGridLines(false);
                    xAxis.setValueFormatter(timeFormatter);
                    yAxis.setDrawGridLines(false);
                    // The live chart's marker and x labels count from the app's start time,
                    // matching how addRecord computes x.
                    chartMarkerView.setInitTime(app.getStartTime());
                    break;
                case 1:
                    lineChart.animateX(500);
                    // The record chart can be scaled horizontally within 1 to 86400 x units, and
                    // its labels show the time of day.
                    lineChart.setVisibleXRangeMaximum(86400);
                    lineChart.setVisibleXRangeMinimum(1);
                    lineChart.setNoDataText(getString(R.string.str_home_no_data_local));
                    lineChart.setScaleXEnabled(true);
                    lineChart.setGridBackgroundColor(Color.BLACK);
                    xAxis.setDrawGridLines(true);
                    xAxis.setValueFormatter(tempFormatter);
                    break;
            }
            chartMarkerView.setChartView(lineChart);
            lineChart.setMarker(chartMarkerView);
            xAxis.setEnabled(true);
            yAxis.setEnabled(true);
            // Data
            if (data != null) {
                lineChart.setData(data);
            } else {
                lineChart.setData(new LineData());
            }
            // Limit
            if (settings.isUnit()) {
                lineChart.getAxisLeft().setAxisMaximum(45);
                lineChart.getAxisLeft().setAxisMinimum(25);
            } else {
                lineChart.getAxisLeft().setAxisMaximum(celsiusToFahrenheit(45));
                lineChart.getAxisLeft().setAxisMinimum(celsiusToFahrenheit(25));
            }
            // Drawn last because drawLimitLines does nothing until the live chart has data. The
            // high limit is passed first, as in every call.
            drawLimitLines(settings.getLimitHigh(), settings.getLimitLow());
        }
    }

    /**
     * Clears the chart's data and sets its placeholder text. For type 1 the text depends on
     * cloudMode, so callers switch pages before calling this.
     */
    private void showNoData(int type) {
        LineChart lineChart = null;
        String text = "";
        switch (type) {
            case 0:
                lineChart = mCurChart;
                text = getString(R.string.str_home_no_connected);
                break;
            case 1:
                lineChart = mRecChart;
                text = (cloudMode) ? getString(R.string.str_home_no_data_cloud) : getString(R.string.str_home_no_data_local);
                break;
        }
        if (lineChart != null) {
            lineChart.clear();
            lineChart.setNoDataText(text);
            lineChart.setNoDataTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    IAxisValueFormatter unitFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Appends the single-character Celsius or Fahrenheit sign to the raw axis value
            // according to the current unit.
            return (settings.isUnit()) ? String.valueOf(value) + "\u2103" : String.valueOf(value) + "\u2109";
        }
    };

    private IAxisValueFormatter timeFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Live x values are offsets from the app's start time, so labels are computed from
            // that base.
            return TempFormatUtil.formatTime(app.getStartTime(), value);
        }
    };

    private IAxisValueFormatter tempFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return TempFormatUtil.formatTimeOfDay(value);
        }
    };

    private void refreshChart() {
        Log.e(TAG, "refreshChart 1");
        Log.e(TAG, "Size:" + (records.size() <= 0));
        // Does nothing when there are no live readings, leaving the cleared chart and its
        // placeholder.
        if (records != null && records.size() > 0) {
            Log.e(TAG, "refreshChart 2");
            showNoData(0);
            // Sorts by timestamp ascending so that the rebuilt line runs left to right; equal
            // timestamps keep no particular order.
            Collections.sort(records, new Comparator<TemperatureRecord>() {
                @Override
                public int compare(TemperatureRecord left, TemperatureRecord right) {
                    return (left.getTimestamp() > right.getTimestamp()) ? 1 : (left.getTimestamp() == right.getTimestamp()) ? 0 : -1;
                }
            });
            // Rebuilds the whole live chart from the records list, which is how a unit change
            // reaches points already drawn.
            setupChart(0, ChartDataFactory.buildTimeLineData(activity, settings, records, app.getStartTime()));
        }
    }

    /**
     * Appends one live reading: it stores the record, updates the alarm state, and plots it after
     * clamping to 25..45 °C.
     */
    private void addRecord(TemperatureRecord record) {
        if (mCurChart != null) {
            records.add(record);
            // The alarm check uses the unclamped temperature, while the plotted point is clamped
            // to the chart range.
            updateAlarmState(record);
            float originTemp = record.getTemperature();
            long timestamp = record.getTimestamp();
            if (originTemp >= 45) {
                originTemp = 45;
            }
            if (originTemp <= 25) {
                originTemp = 25;
            }
            float temp = (settings.isUnit()) ? originTemp : celsiusToFahrenheit(originTemp);
            // The chart is set up lazily on the first point after a clear.
            if (mCurChart.getLineData() == null) {
                setupChart(0, null);
            }
            float x = TempFormatUtil.toChartX(timestamp, app.getStartTime());
            float previousX;
            LineData lineData = mCurChart.getData();
            // Points are always appended to the last data set. If none exists, one is created and
            // the gap check starts from x 0.
            ILineDataSet lineDataSet = lineData.getDataSetByIndex(lineData.getDataSetCount() - 1);
            if (lineDataSet == null) {
                lineDataSet = ChartDataFactory.createDataSet(activity);
                lineData.addDataSet(lineDataSet);
                previousX = 0;
            } else {
                previousX = lineData.getXMax();
            }
            // A gap larger than 60 x units (isMode true) or 300 (otherwise) since the previous
            // maximum x starts a new data set, so the chart does not draw a line across missing
            // time. Example: with 60, points at x 100 and 170 end up in separate sets.
            long offset = (settings.isMode()) ? 60 : 300;
            if (x - previousX > offset) {
                lineData.addDataSet(ChartDataFactory.createDataSet(activity));
            }
            lineData.addEntry(new Entry(x, temp), lineData.getDataSetCount() - 1);
            lineData.notifyDataChanged();
            mCurChart.notifyDataSetChanged();
            // Shows at most 1800 x units and scrolls to the newest point, so the live view follows
            // incoming data.
            mCurChart.setVisibleXRangeMaximum(1800);
            mCurChart.moveViewToX(lineData.getXMax());
        }
    }

    /**
     * Does nothing until the live chart has data. Callers pass the high limit as minValue and the
     * low limit as maxValue, and the fields at the end keep that order so onTouch can redraw one
     * line while the other stays put.
     */
    private void drawLimitLines(float minValue, float maxValue) {
        if (mCurChart != null && mCurChart.getLineData() != null) {
            DecimalFormat format = new DecimalFormat(".0");
            String unitStr = null;
            YAxis yAxis = mCurChart.getAxisLeft();
            // Removes the old lines first; each call replaces both lines, so a dragged limit never
            // leaves a stale line behind.
            yAxis.removeAllLimitLines();
            mCurChart.invalidate();

            float lowValue;
            float highValue;
            if (settings.isUnit()) {
                unitStr = getString(R.string.str_c);
                lowValue = minValue;
                highValue = maxValue;
            } else {
                unitStr = getString(R.string.str_f);
                lowValue = celsiusToFahrenheit(minValue);
                highValue = celsiusToFahrenheit(maxValue);
            }
            // Both lines get one-decimal labels in the current unit. Example: 37.5 °C in
            // Fahrenheit mode is converted first and labelled with the °F string.
            LimitLine low = new LimitLine(lowValue, format.format(lowValue) + unitStr);
            low.setTextSize(8);
            low.setTextColor(ContextCompat.getColor(activity, R.color.colorRed));
            low.setLineColor(ContextCompat.getColor(activity, R.color.colorRed));
            low.setLineWidth(0.5f);
            low.enableDashedLine(10, 5, 0);
            low.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            LimitLine high = new LimitLine(highValue, format.format(highValue) + unitStr);
            high.setTextSize(8);
            high.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            high.setLineColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            high.setLineWidth(0.5f);
            high.enableDashedLine(10, 5, 0);
            high.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            yAxis.addLimitLine(low);
            yAxis.addLimitLine(high);
            lowLimit = minValue;
            highLimit = maxValue;
        }
    }

    private void setupCalendar() {
        // Captures the calendar's size after its first layout and then unregisters, so this runs
        // once.
        mRecCalendar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tileHeightDp = mRecCalendar.getHeight();
                tileWidthDp = mRecCalendar.getWidth();
                mRecCalendar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        mRecCalendar.setTileHeightDp(tileHeightDp);
        mRecCalendar.setTileWidthDp(tileWidthDp);
        mRecCalendar.setSelectionColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        mRecCalendar.setTitleAnimationOrientation(MaterialCalendarView.HORIZONTAL);
        mRecCalendar.setArrowColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        Calendar calendar = Calendar.getInstance();
        mRecCalendar.setSelectedDate(calendar.getTime());
        mRecCalendar.setOnDateChangedListener(dateListener);
        mRecCalendar.setOnMonthChangedListener(monthListener);
        // Limits selection to a fixed first day up to today, so future days cannot be picked.
        CalendarDay minDate = CalendarDay.from(2017, 5, 1);
        CalendarDay maxDate = CalendarDay.today();
        Log.e(TAG, "Min:" + minDate.getYear() + " " + minDate.getMonth() + " " + minDate.getDay() + "  -   " + maxDate.getYear() + " " + maxDate.getMonth() +
                " " + maxDate.getDay());
        mRecCalendar.state().edit().setMinimumDate(minDate).setMaximumDate(maxDate).commit();
    }

    /**
     * Each selected day clears the record chart, then loads that day from the server in cloud mode
     * or from the database otherwise.
     */
    private OnDateSelectedListener dateListener = new OnDateSelectedListener() {
        @Override
        public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
            showNoData(1);
            Calendar dayDate = date.getCalendar();
            if (cloudMode) {
                queryCloudHistory(dayDate.getTimeInMillis());
            } else {
                // Runs on the thread-pool executor so that a query does not wait behind other
                // AsyncTasks.
                new QueryHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{dayDate.getTimeInMillis()});
            }
        }
    };

    private OnMonthChangedListener monthListener = new OnMonthChangedListener() {
        @Override
        public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            Log.e(TAG, "onMonthChanged");
        }
    };

    /**
     * Loads one day of local readings off the UI thread and shows them in the record chart. A
     * non-cancelable progress dialog covers the query and closes 1.5 s after the result.
     */
    private class QueryHistoryTask extends AsyncTask {

        /**
         * Shadows the fragment's records field, so the query result never mixes with the live
         * readings.
         */
        private List<TemperatureRecord> records;

        private LineData chartData;

        private MaterialDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // params holds one Long: the millisecond time of the selected day, which queryRecords
            // passes to TemperatureQueries.
            return queryRecords((Long[]) params);
        }

        @Override
        protected void onPostExecute(Object aBoolean) {
            showQueryResult((Boolean) aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = DialogHelper.createBaseDialog(getContext()).progress(true, 0).content(R.string.str_home_querying).cancelable(false).canceledOnTouchOutside(false).build();
            progressDialog.show();
        }

        /**
         * Runs on the worker thread. Chart data is built here, not on the UI thread, and only when
         * at least one record was found.
         */
        protected Boolean queryRecords(Long... params) {
            boolean result = false;
            long utcTime = params[0];
            records = TemperatureQueries.queryTemperatures(database, utcTime);
            if (records.size() > 0) {
                chartData = ChartDataFactory.buildLineData(activity, records, settings.isUnit());
            }
            result = (records.size() > 0);
            return result;
        }

        protected void showQueryResult(Boolean result) {
            // The chart is updated only while the progress dialog is still showing; otherwise the
            // result is dropped.
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                if (result) {
                    progressDialog.setContent(R.string.str_home_query_complete_true);
                    setupChart(1, chartData);
                } else {
                    progressDialog.setContent(R.string.str_home_query_complete_false);
                    showNoData(1);
                }
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                // Waits 1.5 s on a separate thread so the completion message stays readable, then
                // dismisses the dialog; an interrupt dismisses it early.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            progressDialog.dismiss();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Loads one day of readings from the server for the saved account. Without a saved account,
     * the dialog immediately switches to a not-logged-in message with a confirm button.
     */
    private void queryCloudHistory(long timestamp) {
        MaterialDialog progressDialog = DialogHelper.createBaseDialog(activity).progress(true, 0).content(R.string.str_home_querying).cancelable(false).canceledOnTouchOutside(false).build();
        progressDialog.show();
        if (Account.isAccountSaved(activity)) {
            ThermometerApi.fetchTemperatures(Account.loadAccount(activity), timestamp, new ThermometerApi.ListCallback() {
                @Override
                public void onResult(int state, List<TemperatureRecord> temperatureList) {
                    // The callback's work is posted to the UI thread because it changes the dialog
                    // and the chart.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each outcome except 4 leaves the dialog open with a confirm button
                            // that dismisses it. An unlisted state adds the button but keeps the
                            // querying text.
                            switch (state) {
                                case 0://Network Error
                                    progressDialog.setContent(R.string.str_error_network);
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_confirm);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                                case 1://Server Error
                                    progressDialog.setContent(R.string.str_error_server);
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_confirm);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                                case 2://Not Login
                                    progressDialog.setContent(R.string.str_account_not_login);
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_confirm);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                                case 4:
                                    progressDialog.setContent(R.string.str_home_query_complete_true);
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                    for (int i = 0; i < temperatureList.size(); i++) {
                                        Log.e(TAG, "UTC:" + temperatureList.get(i).getTimestamp() + " Temp:" + temperatureList.get(i).getTemperature());
                                    }
                                    // On success the record chart shows the server data, and the
                                    // dialog closes itself after 1.5 s as in the local query.
                                    setupChart(1, ChartDataFactory.buildSettingsLineData(activity, temperatureList));
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1500);
                                                progressDialog.dismiss();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                progressDialog.dismiss();
                                            }
                                        }
                                    }).start();
                                    break;
                                case 5://Has No Data
                                    progressDialog.setContent(R.string.str_home_no_data_cloud);
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_confirm);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                                default:
                                    progressDialog.setCancelable(true);
                                    progressDialog.setCanceledOnTouchOutside(true);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_confirm);
                                    progressDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
            });
        } else if (progressDialog.isShowing()) {
            progressDialog.setContent(R.string.str_home_not_login);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.str_confirm);
            progressDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Handles the header buttons, taps on the thermometer, and the link from the live chart to the
     * history page.
     */
    @OnClick({R.id.head_arrow, R.id.head_option,
            R.id.thermometer_margin, R.id.thermometer_circle, R.id.thermometer_result,
            R.id.current_more})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_arrow:
                switchPage(0, 0, true);
                break;
            case R.id.head_option:
                // Toggles the record source for the selected day: cloud switches to local and runs
                // the database query, local switches to cloud and queries the server. switchPage
                // runs first so that showNoData picks the new empty text.
                Calendar calendar = mRecCalendar.getSelectedDate().getCalendar();
                if (cloudMode) {
                    switchPage(1, 0, true);
                    showNoData(1);
                    new QueryHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{calendar.getTimeInMillis()});
                } else {
                    switchPage(1, 1, true);
                    showNoData(1);
                    queryCloudHistory(calendar.getTimeInMillis());
                }
                break;
            case R.id.thermometer_margin:
            case R.id.thermometer_circle:
            case R.id.thermometer_result:
                // Each tap flips the mute toggle. Muting stops alert 0 at once; unmuting takes
                // effect on the next reading via updateAlarmState. Alert 1 is not affected.
                alarmSoundOn = !alarmSoundOn;
                if (!alarmSoundOn) {
                    stopAlert(0);
                }
                break;
            case R.id.current_more:
                // Opens the record page on today's date, using the local database when isMode() is
                // true and the server otherwise.
                showNoData(1);
                mRecCalendar.setSelectedDate(Calendar.getInstance());
                if (settings.isMode()) {
                    switchPage(1, 0, true);
                    new QueryHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{System.currentTimeMillis()});
                } else {
                    switchPage(1, 1, true);
                    queryCloudHistory(System.currentTimeMillis());
                }
                break;
        }
    }

    @Subscribe
    public void onNavigationEvent(NavigationEvent event) {
        // Type 1 switches to the live page instantly and type 2 with animation, in both cases only
        // when the event value is 0.
        switch (event.getType()) {
            case 1:
                if (event.getValue() == 0) {
                    switchPage(0, 0, false);
                }
                break;
            case 2:
                if (event.getValue() == 0) {
                    switchPage(0, 0, true);
                }
                break;
        }
    }

    @Subscribe
    public void onConfigEvent(ConfigState event) {
        // Runs on the poster's thread, which includes the post from onTouch's ACTION_UP. The new
        // config is adopted before the comparisons so that later redraws use it.
        settings = event.getConfig();
        if (settings.isMode() != lastBleMode) {
            lastBleMode = settings.isMode();
            // A mode change resets the page, clearing the readings and stopping both alerts.
            resetForMode(0);
        }
        if (settings.isUnit() != lastCelsius) {
            lastCelsius = settings.isUnit();
            // A unit change rebuilds the live chart from the stored records, then re-renders the
            // limits and the latest reading in the new unit.
            refreshChart();
            updateLimit(mTmMaximum, settings.getLimitHigh());
            updateLimit(mTmMinimum, settings.getLimitLow());
            if (records.size() > 0) {
                updateLimit(mTmResult, records.get(records.size() - 1).getTemperature());
            } else {
                updateLimit(mTmResult, -1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemperatureEvent(MeasurementEvent event) {
        // Type 0 only updates the status text, and only when isMode() is true. Type 1 carries
        // readings and statuses for the mode where isMode() is false.
        switch (event.getType()) {
            case 0:
                if (settings.isMode()) {
                    switch (event.getValue()) {
                        case 0:
                            mTmStatus.setText(R.string.str_error_network);
                            break;
                        case 2:
                            mTmStatus.setText(R.string.str_home_not_login);
                            break;
                        case 4:
                            mTmStatus.setText("");
                            break;
                        case 5:
                            mTmStatus.setText(R.string.str_error_network);
                            break;
                        case 1:
                            mTmStatus.setText(R.string.str_error_server);
                            break;
                    }
                }
                break;
            case 1:
                if (!settings.isMode()) {
                    switch (event.getValue()) {
                        case 0:
                            mTmStatus.setText(R.string.str_error_network);
                            break;
                        case 1:
                        case 5:
                            mTmStatus.setText(R.string.str_error_server);
                            break;
                        case 2:
                            mTmStatus.setText(R.string.str_home_not_login);
                            // Not being logged in also drops the live readings and clears the
                            // chart.
                            records.clear();
                            updateLimit(mTmResult, -1);
                            showNoData(0);
                            break;
                        case 4:
                            TemperatureRecord record = event.getMeasurement();
                            long nowTime = System.currentTimeMillis();
                            // Readings older than 10 s compared with the device clock show a
                            // timeout and are not plotted. Example: a timestamp 12 000 ms old is
                            // rejected; one 3 000 ms old is plotted.
                            if (nowTime - record.getTimestamp() > 10 * 1000) {
                                updateLimit(mTmResult, -1);
                                mTmStatus.setText(R.string.str_home_data_timeout);
                            } else {
                                mTmStatus.setText("");
                                updateLimit(mTmResult, record.getTemperature());
                                addRecord(record);
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Bluetooth events are ignored entirely unless isMode() is true. Event type 0 is a connection
     * change, 2 and 4 carry characteristic data, and 7 carries the signal level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(GattOperation event) {
        if (settings.isMode()) {
            switch (event.getType()) {
                case 0:
                    mTmStatus.setText("");
                    switch (event.getValue()) {
                        case 0:
                            ToastUtil.show(activity, R.string.str_home_thermometer_disconnected);
                            // A disconnect resets the page with event 1, which plays the
                            // disconnect alarm when it is enabled.
                            resetForMode(1);
                            break;
                        case 2:
                            ToastUtil.show(activity, R.string.str_home_thermometer_connected);
                            resetForMode(0);
                            // After a connect the page is reset and the blinking that resetForMode
                            // started is stopped, marking an active link.
                            setCircleBlinking(false);
                            break;
                    }
                    break;
                case 2:
                    if (app.isConnected()) {
                        // The battery level is taken from the first value byte of the
                        // characteristic.
                        int battery = ByteUtils.firstValueByte(event.getCharacteristic());
                        updateBatteryIcon(true, battery);
                    }
                    break;
                case 4:
                    if (app.isConnected()) {
                        BluetoothGattCharacteristic characteristic = event.getCharacteristic();
                        // Notifications are dispatched by characteristic UUID: live temperature,
                        // stored offline readings, or battery.
                        if (BluetoothLeService.TEMPERATURE_CHARACTERISTIC.equals(characteristic.getUuid())) {
                            TemperatureRecord record = TemperatureParser.parseLive(characteristic);
                            if (record != null) {
                                if (records.size() > 0) {
                                    // Only readings newer than the last one are accepted, so
                                    // duplicate or out-of-order timestamps are logged and dropped.
                                    // Accepted readings are plotted, shown, stored and uploaded.
                                    if (record.getTimestamp() > records.get(records.size() - 1).getTimestamp()) {
                                        addRecord(record);
                                        updateLimit(mTmResult, record.getTemperature());
                                        database.insert(record);
                                        ThermometerApi.uploadTemperature(activity, record);
                                    } else {
                                        Log.e(TAG, "Time Error");
                                    }
                                } else {
                                    addRecord(record);
                                    updateLimit(mTmResult, record.getTemperature());
                                    database.insert(record);
                                    ThermometerApi.uploadTemperature(activity, record);
                                }
                            }
                        } else if (BluetoothLeService.OFFLINE_DATA_CHARACTERISTIC.equals(characteristic.getUuid())) {
                            // Stored offline readings go only to the database and the server; they
                            // are not plotted or checked against the alarm limits.
                            TemperatureRecord record = TemperatureParser.parseStored(characteristic);
                            if (record != null) {
                                database.insert(record);
                                Log.e(TAG, "Receiver OfflineData:" + record.getTemperature() + " " + record.getTimestamp());
                                ThermometerApi.uploadTemperature(activity, record);
                            }
                        } else if (BluetoothLeService.BATTERY_CHARACTERISTIC.equals(characteristic.getUuid())) {
                            int battery = ByteUtils.firstValueByte(event.getCharacteristic());
                            updateBatteryIcon(true, battery);
                        }
                    }
                    break;
                case 7:
                    if (app.isConnected()) {
                        int signal = event.getValue();
                        updateSignalIcon(true, signal);
                    }
                    break;

            }
        }
    }

    /**
     * A reading above the high limit highlights the maximum label, and one below the low limit the
     * minimum label. Alert 0 plays only if that alarm is enabled and not muted. Values equal to a
     * limit count as in range. Example: with a high limit of 37.5, 37.5 is in range and 37.6
     * raises the high state.
     */
    private void updateAlarmState(TemperatureRecord record) {
        float temp = record.getTemperature();
        if (settings.getLimitHigh() < temp) {
            mTmMaximum.setAlpha(1.0f);
            mTmMaximum.setBackgroundResource(R.drawable.ic_thermometer_max_alarm);
            mTmMinimum.setAlpha(0.5f);
            mTmMinimum.setBackgroundResource(R.drawable.ic_thermometer_min);
            if (settings.isAlarmHigh() && alarmSoundOn) {
                playAlert(0);
            } else {
                stopAlert(0);
            }
        } else if (settings.getLimitLow() > temp) {
            mTmMinimum.setAlpha(1.0f);
            mTmMinimum.setBackgroundResource(R.drawable.ic_thermometer_min_alarm);
            mTmMaximum.setAlpha(0.5f);
            mTmMaximum.setBackgroundResource(R.drawable.ic_thermometer_max);
            if (settings.isAlarmLow() && alarmSoundOn) {
                playAlert(0);
            } else {
                stopAlert(0);
            }
        } else {
            mTmMaximum.setAlpha(0.5f);
            mTmMaximum.setBackgroundResource(R.drawable.ic_thermometer_max);
            mTmMinimum.setAlpha(0.5f);
            mTmMinimum.setBackgroundResource(R.drawable.ic_thermometer_min);
            stopAlert(0);
        }
    }

    public boolean isOnLivePage() {
        // Also true when no view is bound yet, so callers treat that state as the live page.
        return mSwitcher == null || mSwitcher.getDisplayedChild() == 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; EventBus rejects registering the same
        // subscriber twice, so a recreated view would otherwise fail.
        EventBus.getDefault().unregister(this);
    }
}

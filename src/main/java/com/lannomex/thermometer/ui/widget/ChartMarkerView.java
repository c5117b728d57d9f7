/*
 * Popup marker for an MPAndroidChart chart that shows the highlighted entry's temperature and its
 * time. Each refresh picks the unit suffix from the Config loaded once in the constructor. While
 * initTime is -1 the time is shown as time of day; after setInitTime it is formatted relative to
 * that start time. Candle entries show their high value rounded to whole numbers, and other
 * entries show their Y value with two decimals.
 */
package com.lannomex.thermometer.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.util.TempFormatUtil;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * Only a code constructor exists, so this marker is created in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class ChartMarkerView extends MarkerView {

    /**
     * Forces two decimals, e.g. 36.5 formats as "36.50"; one instance is shared by every marker.
     */
    private static DecimalFormat valueFormat = new DecimalFormat("#.00");
    private String unit;

    private TextView contentView;
    private TextView timeView;

    /**
     * -1 means no start time has been set, and refreshContent then uses the history format.
     */
    private long initTime = -1;

    private Context context;
    private Config settings;


    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        contentView = findViewById(R.id.marker_content);
        timeView = findViewById(R.id.marker_time);
        settings = Config.loadConfig(context);
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // isUnit true picks the str_c resource and false picks str_f; this must run first because
        // both text helpers append unit.
        if (settings.isUnit())
            unit = context.getString(R.string.str_c);
        else
            unit = context.getString(R.string.str_f);

        //Draw marker view for thermometer
        if (initTime == -1) {
            setHistoryMarker(e);
        } else
            showWithTime(e, initTime);

        // Called after the text views are updated, so the library measures and lays out the marker
        // with the new text.
        super.refreshContent(e, highlight);
    }

    // shows the value with its time relative to the initial timestamp
    private void showWithTime(Entry e, long initTimeStamp) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText(Utils.formatNumber(ce.getHigh(), 0, true) + unit);
            timeView.setText(TempFormatUtil.formatTime(initTimeStamp, e.getX()));
        } else {
            contentView.setText(valueFormat.format(e.getY()) + unit);
            timeView.setText(TempFormatUtil.formatTime(initTimeStamp, e.getX()));

        }
    }

    //draws marker view for history
    private void setHistoryMarker(Entry e) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentView.setText(Utils.formatNumber(ce.getHigh(), 0, true) + unit);
            timeView.setText(TempFormatUtil.formatTimeOfDay(e.getX()));
        } else {
            contentView.setText(valueFormat.format(e.getY()) + unit);
            timeView.setText(TempFormatUtil.formatTimeOfDay(e.getX()));
        }
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height so its bottom centre
        // sits on the highlighted point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}

/*
 * Turns lists of TemperatureRecord into MPAndroidChart LineData, converting to Fahrenheit when the
 * Celsius setting is off. Records are walked in list order and appended to the last data set. When
 * the x gap between consecutive records exceeds a threshold, a fresh data set is opened, so the
 * chart draws separate segments instead of bridging the gap. buildLineData and
 * buildSettingsLineData share the static lastIndex and reset it at their start. Every segment gets
 * the same style from createDataSet.
 */
package com.lannomex.thermometer.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.lannomex.thermometer.R;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.database.TemperatureRecord;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class ChartDataFactory {

    /**
     * The previous record's minute while a build runs; each build starts it from 0.
     */
    private static int lastIndex = 0;
    private static long lastTimestamp = 0;


    public static LineData buildLineData(Context context, List<TemperatureRecord> dataList, boolean isCel) {
        lastIndex = 0;
        LineData lineData = new LineData();
        // A new LineData has no sets, so this lookup at index -1 yields null and the first set is
        // created.
        ILineDataSet lineDataSet = lineData.getDataSetByIndex(lineData.getDataSetCount() - 1);

        if (lineDataSet == null) {
            lineData.addDataSet(createDataSet(context));
        }

        for (TemperatureRecord data : dataList) {
            int index = TempFormatUtil.minuteOfDay(data.getTimestamp());

            // 0 doubles as unset: the first record seeds lastIndex, and after a record at index 0
            // the next record is compared with itself.
            if (lastIndex == 0)
                lastIndex = index;
            // A gap over 60 opens a new segment, e.g. for indices 100, 130, 200 the gap of 30
            // stays in the set and the gap of 70 starts a new set holding 200.
            if ((index - lastIndex ) > 60) {
                lineData.addDataSet(createDataSet(context));
            }
            lastIndex = index;

            float value = data.getTemperature();
            if (!isCel)
                value = DecimalMath.celsiusToFahrenheit(value);

            lineData.addEntry(new Entry(index, value), lineData.getDataSetCount() - 1);
        }
        lineData.setValueTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        return lineData;
    }

    // builds line data with x values relative to the start time of currentTime
    public static LineData buildTimeLineData(Context context, Config settings, List<TemperatureRecord> dataList, long currentTime) {
        LineData lineData = new LineData();
        ILineDataSet lineDataSet = lineData.getDataSetByIndex(lineData.getDataSetCount() - 1);

        if (lineDataSet == null) {
            lineData.addDataSet(createDataSet(context));
        }
        // x values are the TempFormatUtil.toSeconds value of each timestamp minus that of
        // currentTime, so records before currentTime get negative x.
        long initTime = TempFormatUtil.toSeconds(currentTime);
        long counter = 0L;
        // Mode selects a 60 or 300 gap threshold, in seconds.
        long timeLag = (settings.isMode()) ? 60L : 300L;

        for (TemperatureRecord data : dataList) {
            int index = (int)(TempFormatUtil.toSeconds(data.getTimestamp()) - initTime);

            if (counter == 0L)
                counter = index;
            // Equivalent to index - counter > timeLag; with mode on, x values 30 then 100 differ
            // by 70 and split, while with mode off the limit is 300.
            if ((counter - index) < -timeLag) {
                lineData.addDataSet(createDataSet(context));
            }

            float value = data.getTemperature();
            // Here the unit comes from the passed Config rather than a flag.
            if (!settings.isUnit())
                value = DecimalMath.celsiusToFahrenheit(value);

            lineData.addEntry(new Entry(index, value), lineData.getDataSetCount() - 1);
            counter = index;
        }
        lineData.setValueTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        return lineData;
    }

    /**
     * Same as buildLineData except that the unit comes from the Config loaded here.
     */
    public static LineData buildSettingsLineData(Context context, List<TemperatureRecord> dataList) {
        Config settings = Config.loadConfig(context);
        lastIndex = 0;
        LineData lineData = new LineData();
        ILineDataSet lineDataSet = lineData.getDataSetByIndex(lineData.getDataSetCount() - 1);

        if (lineDataSet == null) {
            lineData.addDataSet(createDataSet(context));
        }

        for (TemperatureRecord data : dataList) {
            int index = TempFormatUtil.minuteOfDay(data.getTimestamp());

            if (lastIndex == 0)
                lastIndex = index;
            if ((index - lastIndex ) > 60) {
                lineData.addDataSet(createDataSet(context));
            }
            lastIndex = index;

            float value = data.getTemperature();
            if (!settings.isUnit())
                value = DecimalMath.celsiusToFahrenheit(value);

            lineData.addEntry(new Entry(index, value), lineData.getDataSetCount() - 1);
        }
        lineData.setValueTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        return lineData;
    }

    public static LineDataSet createDataSet(Context context) {
        LineDataSet dataSet = new LineDataSet(null, "DataSet");
        dataSet.setLineWidth(1.3f);
        dataSet.setDrawCircles(false);
        dataSet.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        dataSet.setHighLightColor(ContextCompat.getColor(context, R.color.colorAccent));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setValueTextSize(10f);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(ContextCompat.getColor(context, R.color.colorWhite));
        // Horizontal Bezier smoothing on the left axis, with no circles or value labels, filled
        // below the line in colorWhite.
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        return dataSet;
    }
}

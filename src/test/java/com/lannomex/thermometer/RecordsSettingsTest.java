/*
 * Runs the home records page and the settings list end to end. Records are written straight into
 * the app's TemperatureDao before Host.launch and then read back through the chart, the calendar
 * and the dialogs. Each settings change is checked three ways: in the stored Config, in the
 * ConfigState event this test receives as an EventBus subscriber, and in the home thermometer
 * labels. The disconnect alarm is driven through DeviceTabTest's GATT helpers and measured by how
 * many media players the app creates.
 */
package com.lannomex.thermometer;

import android.bluetooth.BluetoothGatt;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.lannomex.thermometer.database.TemperatureDao;
import com.lannomex.thermometer.database.TemperatureRecord;
import com.lannomex.thermometer.event.ConfigState;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.ui.activity.MainActivity;
import com.lannomex.thermometer.ui.widget.NavigationBar;
import com.lannomex.thermometer.util.DecimalMath;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordsSettingsTest {
    /**
     * Holds the last config carried by a ConfigState event. It stays null until the test registers
     * and a setting changes.
     */
    private Config posted;
    /**
     * The media player create listener increments this, so each sound the app starts adds one.
     */
    private int sounds;

    @Subscribe
    public void onConfig(ConfigState event) {
        posted = event.getConfig();
    }

    private static TemperatureDao dao() {
        return ((ThermApplication) Host.app()).getDaoSession().getTemperatureDao();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the looper until the records query (a background task) has answered in its dialog. */
    private static void awaitQuery(MainActivity main) throws InterruptedException {
        String querying = main.getString(R.string.str_home_querying);
        // Repeats while the dialog still shows the querying text, for at most 50 rounds of a 20 ms
        // sleep plus 100 ms of looper time. A query that never answers simply lets the following
        // assertions fail.
        for (int i = 0; i < 50 && querying.equals(dialog().getContentView().getText().toString()); i++) {
            Thread.sleep(20);
            Host.idle(Duration.ofMillis(100));
        }
    }

    /** The record chart's points as "time of day=value". */
    private static String points(MainActivity main) {
        LineChart chart = (LineChart) main.findViewById(R.id.record_chart);
        LineData data = chart.getData();
        StringBuilder out = new StringBuilder();
        // A chart without data gives an empty string, which the no-record case compares against
        // "".
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            for (int j = 0; j < data.getDataSetByIndex(i).getEntryCount(); j++) {
                Entry e = data.getDataSetByIndex(i).getEntryForIndex(j);
                // X values go through the chart's own axis formatter, so a record 9 hours after
                // midnight reads as 09:00=37.5.
                out.append(chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), null)).append('=').append(e.getY()).append(' ');
            }
        }
        return out.toString().trim();
    }

    /**
     * Searches the calendar's views depth-first for the day cell whose date equals day, returning
     * null if that day is not on screen. The cell class is matched only by its simple name, so
     * getDate has to be called by reflection.
     */
    private static View dayView(View view, CalendarDay day) throws Exception {
        if (view.getClass().getSimpleName().equals("DayView")) {
            java.lang.reflect.Method date = view.getClass().getMethod("getDate");
            date.setAccessible(true);
            return day.equals(date.invoke(view)) ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayView(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void recordsPageShowsTheChosenDaysLocalRecords() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        // Sets start to midnight on the 1st of last month.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        // Of the five records, the 09:00 and 00:00 ones fall inside that day. start − 1 belongs to
        // the day before, start + 24 h belongs to the 2nd, and the current time belongs to today.
        dao().insert(new TemperatureRecord(null, start + 9 * 3600000L, 37.5f, false));
        dao().insert(new TemperatureRecord(null, start, 36.5f, false));
        dao().insert(new TemperatureRecord(null, start - 1, 39f, false));
        dao().insert(new TemperatureRecord(null, start + 24 * 3600000L, 38f, false));
        dao().insert(new TemperatureRecord(null, System.currentTimeMillis(), 35f, false));
        MainActivity main = Host.launch().get();

        main.findViewById(R.id.current_more).performClick();
        awaitQuery(main);
        assertEquals(main.getString(R.string.str_home_local_record), text(main, R.id.head_content));
        // The page opens on today, so only the record made at the current time is plotted.
        assertEquals(1, ((LineChart) main.findViewById(R.id.record_chart)).getData().getEntryCount());
        assertTrue(main.findViewById(R.id.record_chart).getGlobalVisibleRect(new Rect()));

        MaterialCalendarView calendar = (MaterialCalendarView) main.findViewById(R.id.record_calendar);
        // Shows last month in the calendar. The 3rd (start + 2 days) has no record, so the chart
        // stays empty and shows the local no-data text.
        calendar.goToPrevious();
        Host.idle(Duration.ofSeconds(1));
        day.add(Calendar.DAY_OF_MONTH, 2);
        dayView(calendar, CalendarDay.from(day)).performClick();
        awaitQuery(main);
        assertEquals("", points(main));
        assertEquals(main.getString(R.string.str_home_no_data_local), ((LineChart) main.findViewById(R.id.record_chart)).getNoDataText());

        day.add(Calendar.DAY_OF_MONTH, -2);
        dayView(calendar, CalendarDay.from(day)).performClick();
        awaitQuery(main);
        // The 1st plots its two in-day records in time order, although 09:00 was inserted first.
        // The two boundary records are left out.
        assertEquals("00:00=36.5 09:00=37.5", points(main));

        // head_option switches between local and cloud records. The cloud side without a login
        // shows the not-logged-in dialog, and switching back re-queries the same day.
        main.findViewById(R.id.head_option).performClick();
        Host.idle(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.str_home_cloud_record), text(main, R.id.head_content));
        assertEquals(main.getString(R.string.str_home_not_login), dialog().getContentView().getText().toString());
        main.findViewById(R.id.head_option).performClick();
        awaitQuery(main);
        assertEquals(main.getString(R.string.str_home_local_record), text(main, R.id.head_content));
        assertEquals("00:00=36.5 09:00=37.5", points(main));
    }

    private static boolean[] toggles(Config c) {
        // The settings loop indexes this array, and toggle i sits in list row 2*i+1.
        return new boolean[]{c.isUnit(), c.isMode(), c.isAlarmHigh(), c.isAlarmLow(), c.isAlarmConnect()};
    }

    private static View row(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.setting_recycler);
        list.scrollToPosition(position);
        Host.idle(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(MainActivity main, int position, int id) {
        row(main, position).findViewById(id).performClick();
        Host.idle(Duration.ofMillis(100));
    }

    @Test
    public void settingsAreSavedBroadcastAndFollowed() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
        dao().insert(new TemperatureRecord(null, System.currentTimeMillis(), 36.6f, false));
        MainActivity main = Host.launch().get();
        // The user drags the high limit label down on the home page first.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Presses at y 100, then moves and releases at y 160, dragging the high limit label 60
            // px down. The test only requires that the stored limit falls below 45.
            main.findViewById(R.id.thermometer_maximum).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, action == 0 ? 100 : 160, 0));
        }
        float high = Config.loadConfig(main).getLimitHigh();
        assertTrue(high < 45);
        // The disconnect alarm sounds until it is switched off (first, while in Bluetooth mode).
        BluetoothGatt gatt = DeviceTabTest.link(main, -55);
        DeviceTabTest.state(gatt, BluetoothGatt.STATE_DISCONNECTED);
        assertTrue(sounds > 0);
        DeviceTabTest.state(gatt, BluetoothGatt.STATE_CONNECTED);
        // Registers only after the alarm check, so onConfig sees just the changes made on the
        // settings tab.
        EventBus.getDefault().register(this);
        ((NavigationBar) main.findViewById(R.id.main_navigation)).setCurrentItem(3);
        boolean[] expected = toggles(Config.loadConfig(main));
        // Each toggle row flips its value: disconnect alarm, unit, high, low, mode.
        for (int i : new int[]{4, 0, 2, 3, 1}) {
            expected[i] = !expected[i];
            tap(main, 2 * i + 1, R.id.setting_option_title);
            tap(main, 2 * i + 1, expected[i] ? R.id.setting_option_default : R.id.setting_option_custom);
            assertArrayEquals(expected, toggles(Config.loadConfig(main)));
            assertArrayEquals(expected, toggles(posted));
            // After the disconnect alarm is switched off, a new disconnect must create no player.
            if (i == 4) {
                sounds = 0;
                DeviceTabTest.state(gatt, BluetoothGatt.STATE_DISCONNECTED);
                assertEquals(0, sounds);
            }
        }
        // The flipped unit converts the home labels: the dragged high limit appears in Fahrenheit
        // with one decimal, and the low limit shows 86.0℉, the Fahrenheit form of 30.0℃.
        assertEquals(new DecimalFormat(".0").format(DecimalMath.celsiusToFahrenheit(high)) + "℉", text(main, R.id.thermometer_maximum));
        assertEquals("86.0℉", text(main, R.id.thermometer_minimum));
        // The result label shows a placeholder rather than the stored 36.6 record.
        assertEquals("--/--", text(main, R.id.thermometer_result));
        assertEquals("℉", text(main, R.id.thermometer_unit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.current_status).getVisibility());

        // Confirming row 14's action deletes every stored record.
        tap(main, 14, R.id.setting_button);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, dao().count());

        tap(main, 16, R.id.setting_button);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle(Duration.ofMillis(100));
        // Confirming row 16's action restores these defaults. Unit true displays ℃ in row 1, row
        // 7's alarm shows off, and the high limit returns to 45.0℃.
        boolean[] defaults = {true, true, true, false, true};
        assertArrayEquals(defaults, toggles(Config.loadConfig(main)));
        assertArrayEquals(defaults, toggles(posted));
        assertEquals("℃", ((TextView) row(main, 1).findViewById(R.id.setting_option_result)).getText().toString());
        assertEquals(main.getString(R.string.str_off), ((TextView) row(main, 7).findViewById(R.id.setting_option_result)).getText().toString());
        assertEquals("45.0℃", text(main, R.id.thermometer_maximum));
        // Without this, the default EventBus would keep this test instance subscribed after the
        // test ends.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Robolectric tests that link the app to a simulated thermometer and check the home page's values,
 * the readings kept in the database, the dragged limit alarm, the live chart marker and how a link
 * is dropped or kept. Each test starts from linkUp, which gives the device one old stored reading
 * and one live value, launches MainActivity and idles until the live value is on screen. switchOff
 * turns the device off and takes the activity down. The link tests sleep in real time between
 * small idles so the app's own poll thread can act.
 */
package com.lannomex.thermometer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.lannomex.thermometer.database.TemperatureRecord;
import com.lannomex.thermometer.event.ConfigState;
import com.lannomex.thermometer.model.Config;
import com.lannomex.thermometer.stubs.Thermometer;
import com.lannomex.thermometer.ui.activity.MainActivity;
import com.lannomex.thermometer.util.TempFormatUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

/**
 * The thermometer link (scan, connect, setup chain, stale-link drop), the home live page and the
 * local database, against the thermometer stand-in. The app's classes are instrumented so that
 * their clock (System.currentTimeMillis) is Robolectric's and moves with Host.idle; the 6 s poll
 * tick still comes from the app's own thread in real time.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.lannomex.thermometer")
public class BluetoothLinkTest {
    /**
     * That is -3 600 000 ms; readingsAreKeptOnceWithTheirOwnTime expects this exact value back as
     * the kept record's timestamp.
     */
    private static final long STORED = -3600 * 1000;    // a whole second, an hour before the clock's start

    /**
     * Every media player shadow created during the test, in creation order; sound() scans it for a
     * resource's state.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    private Thermometer thermometer;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The last ConfigState seen by onConfig; it is only set in the limit test, the one test that
     * registers on the EventBus.
     */
    private ConfigState posted;

    @Before
    public void linkUp() {
        // Set before launch so players the app creates at startup are caught too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // Named with the app's own thermometer string, as DeviceTabTest.link also does for its
        // device.
        thermometer = new Thermometer(Host.app().getString(R.string.str_thermometer_name), -66, 80);
        // One reading kept in the device's memory with an old time, then one live value the device
        // reports once linked.
        thermometer.store(35.8f, STORED);
        thermometer.measure(36.5f);
        controller = Host.launch();
        main = controller.get();
        // Waits at most ten simulated seconds and stops as soon as 36.50 shows, so tests normally
        // begin with the link up and one reading in.
        for (int i = 0; i < 10 && !text(R.id.thermometer_result).equals("36.50"); i++) Host.idle(Duration.ofSeconds(1));
    }

    /** Leaves the app unlinked and unsubscribed, so its polling thread, which outlives the test, only scans. */
    @After
    public void switchOff() {
        thermometer.switchOff();
        // The activity goes through pause, stop and destroy in that order, as on a device, before
        // the next test launches a new one.
        controller.pause().stop().destroy();
    }

    @Test
    public void linkBringsLiveReadingsToTheHomePage() {
        Host.idle(Duration.ofSeconds(8));    // step 4 turns battery notifications on
        // A battery notification of level 45 once notifications are on; the page shows it as
        // ic_battery_1.
        thermometer.batteryLevel(45);
        Host.idle(Duration.ofSeconds(1));
        assertEquals("36.50", text(R.id.thermometer_result));
        assertEquals("\u2103", text(R.id.thermometer_unit));
        // The RSSI given to the Thermometer constructor shows as ic_signal_3.
        assertEquals(R.drawable.ic_signal_3, icon(R.id.current_signal));
        assertEquals(R.drawable.ic_battery_1, icon(R.id.current_battery));
        // The live chart holds exactly one entry at this point.
        assertEquals(1, ((LineChart) main.findViewById(R.id.current_chart)).getLineData().getEntryCount());

        // Switching KEY_UNIT off and posting the reloaded config converts the shown value with no
        // new reading: 36.5 × 9 / 5 + 32 = 97.7.
        Config.saveBoolean(main, "KEY_UNIT", false);
        EventBus.getDefault().post(new ConfigState(Config.loadConfig(main)));
        assertEquals("97.70", text(R.id.thermometer_result));
        assertEquals("\u2109", text(R.id.thermometer_unit));
    }

    @Test
    public void readingsAreKeptOnceWithTheirOwnTime() {
        // Robolectric moves its clock a frame ahead when a view asks for a frame; without that, two
        // notifications handled in one go share a millisecond, as on a phone: 38 is a duplicate.
        Duration frame = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Both values are queued on the device before the app gets a chance to run.
        thermometer.measure(37f);
        thermometer.measure(38f);
        // One idle handles both notifications; 38 is dropped as a duplicate of 37's time, so 37.00
        // stays on screen.
        Host.idle(Duration.ofSeconds(1));
        ShadowChoreographer.setFrameDelay(frame);    // a disconnect starts an endless animation
        Host.idle(Duration.ofSeconds(9));    // step 5 asks for the stored readings
        assertEquals("37.00", text(R.id.thermometer_result));
        // Rows come back in insertion order: live 36.5, live 37, then the stored 35.8 fetched
        // later at step 5.
        List<TemperatureRecord> kept = ((ThermApplication) Host.app()).getDaoSession().getTemperatureDao().loadAll();
        assertEquals(3, kept.size());
        assertEquals(36.5f, kept.get(0).getTemperature(), 0.001f);
        assertEquals(37f, kept.get(1).getTemperature(), 0.001f);
        assertEquals(35.8f, kept.get(2).getTemperature(), 0.001f);
        // The stored reading keeps the device's time, not the time it reached the app.
        assertEquals(STORED, kept.get(2).getTimestamp());
    }

    @Test
    public void readingsPastTheDraggedLimitAlarmUntilMuted() {
        // Registered so onConfig records the ConfigState that the drag posts.
        EventBus.getDefault().register(this);
        TextView max = (TextView) main.findViewById(R.id.thermometer_maximum);
        long t = SystemClock.uptimeMillis();
        // A press and release at one spot, with no move in between, must leave the high limit at
        // 45.
        max.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        max.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals("a tap keeps the limit", 45f, Config.loadConfig(main).getLimitHigh(), 0);
        // Dragging 150 px down lowers the high limit; the test only requires it to end below 44.
        max.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        max.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 450, 0));
        max.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 450, 0));
        float high = Config.loadConfig(main).getLimitHigh();
        assertTrue(high < 44);
        // The new limit is also broadcast on the EventBus with the same value.
        assertEquals(high, posted.getConfig().getLimitHigh(), 0);

        // Half a degree under the limit: the label stays dimmed at alpha 0.5 and the limit sound
        // is not playing.
        thermometer.measure(high - 0.5f);
        Host.idle(Duration.ofSeconds(1));
        assertEquals(0.5f, max.getAlpha(), 0);
        assertNotEquals(STARTED, sound(R.raw.limit));

        // Half a degree over: the label turns fully opaque and the limit sound starts.
        thermometer.measure(high + 0.5f);
        Host.idle(Duration.ofSeconds(1));
        assertEquals(1f, max.getAlpha(), 0);
        assertEquals(STARTED, sound(R.raw.limit));
        // A click on the centre circle mutes the alarm.
        main.findViewById(R.id.thermometer_circle).performClick();
        assertNotEquals(STARTED, sound(R.raw.limit));
        EventBus.getDefault().unregister(this);

        TextView min = (TextView) main.findViewById(R.id.thermometer_minimum);
        min.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // A 2700 px drag goes far past the scale, so the low limit is clamped to 25.
        min.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 3000, 0));
        min.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 3000, 0));
        assertEquals("the scale's bottom", 25f, Config.loadConfig(main).getLimitLow(), 0.1f);
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, so posted is set by the
     * time the drag's touch dispatch returns.
     */
    @Subscribe
    public void onConfig(ConfigState state) {
        posted = state;
    }

    @Test
    public void tapOnTheLiveChartShowsTheNearestReadingInTheMarker() {
        // Two seconds first, so the second reading gets a different chart x; live x values are
        // whole seconds since the app start.
        Host.idle(Duration.ofSeconds(2));
        thermometer.measure(37f);
        Host.idle(Duration.ofSeconds(1));
        LineChart chart = (LineChart) main.findViewById(R.id.current_chart);
        View marker = (View) chart.getMarker();
        // A tap at the left edge selects the first entry, a tap at the right edge the last one.
        tap(chart, 0);
        assertEquals("36.50\u2103", ((TextView) marker.findViewById(R.id.marker_content)).getText().toString());
        tap(chart, chart.getWidth() - 1);
        assertEquals("37.00\u2103", ((TextView) marker.findViewById(R.id.marker_content)).getText().toString());
        // The marker time is the app start time plus the entry's x in seconds, formatted as
        // HH:mm:ss.
        Entry last = chart.getLineData().getDataSetByIndex(0).getEntryForIndex(1);
        assertEquals(TempFormatUtil.formatTime(((ThermApplication) Host.app()).getStartTime(), last.getX()),
                ((TextView) marker.findViewById(R.id.marker_time)).getText().toString());
    }

    /**
     * Down and up at the vertical middle with one event time, so the chart sees a tap rather than
     * a drag.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void linkSilentFor15sIsDropped() throws InterruptedException {
        ThermApplication app = (ThermApplication) Host.app();
        // Sixteen simulated seconds with no readings pass the 15 s limit; the drop itself happens
        // on the next poll tick, which runs in real time.
        Host.idle(Duration.ofSeconds(16));
        // Up to 8 s of wall time in 100 ms steps, idling by zero so the main thread runs what the
        // tick posted.
        for (int i = 0; i < 80 && app.isConnected(); i++) {    // the next poll tick
            Thread.sleep(100);
            Host.idle(Duration.ZERO);
        }
        assertFalse(app.isConnected());
        // --/-- is what the home page shows when no thermometer is linked.
        assertEquals("--/--", text(R.id.thermometer_result));
        // The disconnect sound may already have finished by the time of the check, so either state
        // passes.
        assertTrue(sound(R.raw.disconnect) == STARTED || sound(R.raw.disconnect) == PLAYBACK_COMPLETED);
    }

    @Test
    public void freshLinkIsKeptUntilItsFirstReadingIsDue() throws InterruptedException {
        // The linked device goes away and a new device appears that has measured nothing.
        thermometer.switchOff();
        thermometer = new Thermometer(Host.app().getString(R.string.str_thermometer_name), -66, 80);    // nothing measured
        String linked = Host.app().getString(R.string.str_home_thermometer_connected);
        // Cleared so that only toasts from the new link are counted.
        ShadowToast.reset();
        for (int i = 0; i < 80 && !linked.equals(ShadowToast.getTextOfLatestToast()); i++) {    // the next poll tick's scan
            Thread.sleep(100);
            Host.idle(Duration.ofMillis(100));
        }
        // Reset again so the next wait counts only toasts shown after the link came up.
        ShadowToast.reset();
        // Seven seconds of real time, enough for one 6 s poll tick after the link came up.
        for (int i = 0; i < 70; i++) {    // the poll tick after the link
            Thread.sleep(100);
            Host.idle(Duration.ofMillis(100));
        }
        // No toast at all in that window, and the link is still up although no reading arrived
        // yet.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(((ThermApplication) Host.app()).isConnected());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        ImageView view = (ImageView) main.findViewById(id);
        // Gives 0 for a hidden icon, so any comparison with a drawable resource id fails for it.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : 0;
    }

    /** The state of the newest player of the sound, or null. */
    private ShadowMediaPlayer.State sound(int id) {
        ShadowMediaPlayer.State state = null;
        // No break: sounds is in creation order, so the last matching player gives the returned
        // state; null if no player used that resource.
        for (ShadowMediaPlayer player : sounds) if (player.getSourceResId() == id) state = player.getState();
        return state;
    }
}

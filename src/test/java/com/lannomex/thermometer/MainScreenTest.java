/*
 * Checks MainActivity's five-tab bar and its Back handling. Each test launches through
 * Host.launch, then clicks navigation items or sends Back key events and gives the main looper 500
 * ms so fragment changes settle. A tab's fragment is looked up by a tag equal to its class's
 * simple name. shownTab finds the single visible fragment and checks that the navigation bar
 * agrees. Sub-pages are read from each fragment's ViewSwitcher, where child 0 is the main page and
 * child 1 the sub-page.
 */
package com.lannomex.thermometer;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.thermometer.ui.activity.MainActivity;
import com.lannomex.thermometer.ui.fragment.AccountFragment;
import com.lannomex.thermometer.ui.fragment.DeviceFragment;
import com.lannomex.thermometer.ui.fragment.GuideFragment;
import com.lannomex.thermometer.ui.fragment.HomeFragment;
import com.lannomex.thermometer.ui.fragment.SettingFragment;
import com.lannomex.thermometer.ui.widget.NavigationBar;
import com.lannomex.thermometer.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: the five tabs switch fragments, and Back follows the screen's rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The order matches the navigation bar's item positions, so index i is both the item clicked
     * and the fragment expected to show.
     */
    private static final Class<?>[] TABS = {HomeFragment.class, AccountFragment.class, DeviceFragment.class,
            SettingFragment.class, GuideFragment.class};

    /**
     * Each test sets this before any helper reads it.
     */
    private MainActivity main;

    private Fragment fragment(int tab) {
        return main.getFragmentManager().findFragmentByTag(TABS[tab].getSimpleName());
    }

    /**
     * The tab items are the children of the bar's first child view, so clicking one goes through
     * the bar's own listener.
     */
    private void tab(int index) {
        NavigationBar bar = (NavigationBar) main.findViewById(R.id.main_navigation);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(index).performClick();
        Host.idle(Duration.ofMillis(500));
    }

    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(Duration.ofMillis(500));
    }

    private int shownTab() {
        // Stays -1 until a visible fragment is found, and a second visible one fails the
        // assertion. The result must also equal the bar's selected position.
        int shown = -1;
        for (int i = 0; i < TABS.length; i++) {
            if (!fragment(i).isHidden()) {
                assertEquals("one tab at a time", -1, shown);
                shown = i;
            }
        }
        assertEquals(shown, ((NavigationBar) main.findViewById(R.id.main_navigation)).getCurrentItemPosition());
        return shown;
    }

    private int page(int fragmentTab, int switcherId) {
        return ((ViewSwitcher) fragment(fragmentTab).getView().findViewById(switcherId)).getDisplayedChild();
    }

    @Test
    public void tabsSwitchFragmentsAndBackReturnsHome() {
        main = Host.launch().get();
        assertEquals(0, shownTab());
        for (int i = 1; i < TABS.length; i++) {
            tab(i);
            assertEquals(i, shownTab());
        }
        // From each of tabs 1 to 3, a single Back brings Home back.
        for (int i = 1; i <= 3; i++) {
            tab(i);
            back();
            assertEquals(0, shownTab());
        }
    }

    /** As on rotation: the restored tabs are taken as they are, and the old screen's polling ends. */
    @Test
    public void recreationReusesTheTabsAndEndsTheOldPolling() throws InterruptedException {
        ActivityController<MainActivity> controller = Host.launch();
        // Counts the polling threads before recreation. The count must come back to this value
        // afterwards, so the new activity's polling has to replace the old one rather than add a
        // thread.
        int polling = pollingThreads();
        controller.recreate();
        main = controller.get();
        Host.idle(Duration.ofSeconds(1));
        // Five fragments after recreation means the restored ones were reused and not added a
        // second time.
        assertEquals(TABS.length, main.getFragmentManager().getFragments().size());
        assertEquals(0, shownTab());
        // Waits up to 2 s (20 × 100 ms) for the old thread to end.
        for (int i = 0; i < 20 && pollingThreads() != polling; i++) Thread.sleep(100);
        assertEquals(polling, pollingThreads());
    }

    /**
     * A thread counts once if any frame of its stack is in MainActivity's nested PollingTask
     * class, at whatever depth.
     */
    private static int pollingThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("MainActivity$PollingTask")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void backLeavesSubPagesFirstThenOffersExit() {
        main = Host.launch().get();
        // The "more" view flips home_switcher to its sub-page, and 2 s of looper time lets the
        // switch finish.
        fragment(0).getView().findViewById(R.id.current_more).performClick();
        Host.idle(Duration.ofSeconds(2));
        assertEquals(1, page(0, R.id.home_switcher));
        back();
        assertEquals(0, page(0, R.id.home_switcher));

        tab(4);
        fragment(4).getView().findViewById(R.id.guide_problem).performClick();
        assertEquals(1, page(4, R.id.guide_switcher));
        back();
        assertEquals(4, shownTab());
        assertEquals(0, page(4, R.id.guide_switcher));
        back();
        assertEquals(0, shownTab());

        // Back on Home with no sub-page open shows the exit dialog instead of finishing. Its
        // checkbox starts checked, and unchecking it makes AppUtils report false for closing
        // Bluetooth.
        back();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.str_main_exit_tips), exit.getContentView().getText().toString());
        assertTrue(exit.isPromptCheckBoxChecked());
        exit.setPromptCheckBoxChecked(false);
        assertFalse(AppUtils.getCloseBluetooth(main));
    }
}

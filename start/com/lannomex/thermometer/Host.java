package com.lannomex.thermometer;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannomex.thermometer.service.BluetoothLeService;
import com.lannomex.thermometer.ui.activity.LaunchActivity;
import com.lannomex.thermometer.ui.activity.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app in Robolectric, as Android and the user would do it:
 * Bluetooth on, binding BluetoothLeService, answering the system permission request.
 */
public class Host {
    /**
     * The Application that startProcess last ran for. A different one means a new test, so a new
     * process.
     */
    private static Application process;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Switches the phone's Bluetooth on, gives the phone its device id (IMEI), makes bindService
     * reach BluetoothLeService and lets the app's sounds play (Robolectric's media player knows no
     * media by itself).
     */
    public static BluetoothLeService prepare() {
        // Bluetooth on lets LaunchActivity's check pass. Tests switch it off after this call.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Every source reports a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A new service instance is made on each call, and every bindService for this intent gets
        // its binder.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), BluetoothLeService.class),
                new ComponentName(app(), BluetoothLeService.class), service.onBind(null));
        return service;
    }

    /**
     * The user's answer to the activity's last system permission request. A fragment's request goes
     * out as a started activity for result, and the answer comes back to the fragment through it.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.IntentForResult asked = null;
        // Drains every activity started for result and keeps the last permission request. The
        // others are dropped.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) asked = next;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This takes the plain start off the queue, so the next getNextStartedActivity sees what
        // the app starts after the answer.
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen, answered here
        // A fragment's request travels in the intent's extras; the activity's own comes from the
        // last requested permission.
        String[] names = asked == null ? request.requestedPermissions
                : asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A denial grants nothing and leaves earlier grants as they were.
        if (allow) shadowOf(app()).grantPermissions(names);
        if (asked == null) {
            activity.onRequestPermissionsResult(request.requestCode, names, results);
        } else {
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
    }

    /** Starts the app at LaunchActivity, allows location and follows it to MainActivity. */
    public static ActivityController<MainActivity> launch() {
        // Runs once for each test's Application.
        if (process != app()) startProcess();
        prepare();
        // This keeps the later getNextStartedActivity from returning an older start.
        shadowOf(app()).clearNextStartedActivities(); // earlier starts (and fragments' permission requests) are done
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        if (shadowOf(launch).getLastRequestedPermission() != null) answerPermissions(launch, true); // asked until granted
        Intent next = shadowOf(launch).getNextStartedActivity();
        // MainActivity is built from the launch screen's own intent, so its extras carry over.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // 1 s lets MainActivity's posted start-up work run.
        idle(Duration.ofSeconds(1));
        return main;
    }

    /**
     * A new app process starts with fresh static state, which Robolectric carries over from the last
     * test: its EventBus with the old screens subscribed, and ButterKnife's click flag whose
     * re-enabling post it dropped.
     */
    private static void startProcess() {
        process = app();
        try {
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            // The field is static, hence the null target.
            clicks.setBoolean(null, true);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // The next EventBus.getDefault() builds a new bus with no subscribers.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle(Duration duration) {
        // Advances the main looper's clock by the duration, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Prints visible non-empty texts depth first. A hidden group's children are skipped too.
     */
    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view must be laid out first, since createBitmap throws for a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

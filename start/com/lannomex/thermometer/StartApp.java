package com.lannomex.thermometer;

import com.lannomex.thermometer.stubs.CloudServer;
import com.lannomex.thermometer.stubs.Thermometer;
import com.lannomex.thermometer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app in Robolectric with the cloud server stand-in on a loopback port and the
 * thermometer stand-in in range sending readings, prints the foreground activity and the texts on
 * screen, and writes target/start.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(0);
        // Set before Host.launch() so the value is in place when the app starts.
        System.setProperty("thermometer.server", server.baseUrl());
        Thermometer thermometer = new Thermometer(Host.app().getString(R.string.str_thermometer_name), -66, 80);
        // One older reading, stamped an hour back (3600 × 1000 ms), ahead of the live ones.
        thermometer.store(36.1f, System.currentTimeMillis() - 3600 * 1000);
        MainActivity main = Host.launch().get();
        for (int i = 0; i < 12; i++) {    // a reading a second; the app stamps readings with the real clock
            // Gives 36.2, 36.3, 36.4, 36.5 and again (i % 4), three rounds in twelve readings.
            thermometer.measure(36.2f + 0.1f * (i % 4));
            Thread.sleep(1000);
            Host.idle(Duration.ofSeconds(1));
        }

        System.out.println("Foreground activity: " + main.getClass().getSimpleName());
        Host.printTexts(main.getWindow().getDecorView());
        Host.screenshot(main, "target/start.png");
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}

package com.lannomex.thermometer;

import com.lannomex.thermometer.stubs.CloudServer;
import com.lannomex.thermometer.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app in Robolectric with the cloud server stand-in on a loopback port, prints the
 * foreground activity and the texts on screen, and writes target/start.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(0);
        System.setProperty("thermometer.server", server.baseUrl());
        MainActivity main = Host.launch().get();
        Host.idle(Duration.ofSeconds(2));

        System.out.println("Foreground activity: " + main.getClass().getSimpleName());
        Host.printTexts(main.getWindow().getDecorView());
        Host.screenshot(main, "target/start.png");
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }
}

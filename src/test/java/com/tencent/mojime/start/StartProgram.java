/*
 * Starts the program once from the command line through Host and keeps its screens as PNGs in
 * target/start. It builds either the launcher intent or an explicit intent with typed extras from
 * system properties, runs it, then prints the intents left to the system and stops the servers.
 */
package com.tencent.mojime.start;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Starting the program"):
 * {@code mvn -B test -Dtest=StartProgram [-Dstart.activity=CLASS] [-Dstart.extras=key=value,...]}.
 * Without start.activity the launcher intent starts the program; with it, that declared activity
 * is started with the extras (true/false as booleans, whole numbers as ints, the rest as text), as
 * another app or a notification would. Every screen shown goes to target/start/ as a PNG. Its name
 * keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        // The servers must be up and AddressUtil pointed at them before any activity is built, so
        // Host comes first, then the frame pause and the camera.
        Host host = new Host(new File("target/start"));
        Host.pauseFrames();
        Host.addBackCamera();
        // An empty value, the default, means the launcher intent is used.
        String activity = System.getProperty("start.activity", "");
        Intent intent;
        if (activity.isEmpty()) {
            intent = host.launcherIntent();
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // start.extras is split on commas. An item with no '=', or with '=' first, is skipped;
            // this includes the single empty item left by an unset property. Only the first '='
            // splits, so url=a=b gives the value "a=b".
            for (String extra : System.getProperty("start.extras", "").split(",")) {
                int equals = extra.indexOf('=');
                if (equals > 0) {
                    putExtra(intent, extra.substring(0, equals), extra.substring(equals + 1));
                }
            }
        }
        host.run(intent);
        for (Intent outside : host.leftToSystem) {
            System.out.println("left to the system: " + outside);
        }
        host.stop();
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }
}

package com.galtatec.PhotoApp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its MAIN/LAUNCHER intent against the local server, lets the
 * splash route, prints the activity showing and writes a PNG of its window to target/screens/. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Runs as a test only so Robolectric can host the app; it checks nothing.
     */
    @Test
    public void start() throws Exception {
        Host.prepareDevice();
        System.out.println("Local server: " + Host.server().baseUrl());
        // The launcher intent names the app's entry activity, so the class to start is not
        // hard-coded.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Host.launch(type, launcher);
        final Activity[] next = new Activity[1];
        // Waits up to 30 s for the splash to start another screen; if none comes, the splash
        // itself is what shows.
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        Activity showing = next[0] != null ? next[0] : splash;
        // The condition is always false, so this just runs the looper for 500 ms to let the screen
        // lay out before the shot.
        Host.settle(() -> false, 500);
        System.out.println("Showing: " + showing.getClass().getSimpleName());
        System.out.println("Screen: " + Host.shot(showing, showing.getClass().getSimpleName()));
    }
}

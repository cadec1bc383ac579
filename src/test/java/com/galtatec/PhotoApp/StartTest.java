/*
 * Checks under Robolectric where the launch activity sends the user: to the welcome screen on a
 * fresh device, and to the album feed when a signed-in account owns an album. Before each test,
 * setUp prepares the device through Host. Each test launches BaseActivity with a MAIN intent, then
 * polls with Host.settle until Host.follow returns the next activity.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.File.Directories;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchWelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The launcher routes by session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @Test
    public void newInstallLandsOnWelcome() {
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        // A one-element array lets the lambda hand back what it finds, because a lambda can only
        // capture effectively final locals.
        final Activity[] next = new Activity[1];
        // Retries the follow until it returns an activity or the 30000 limit runs out; the
        // assertions then check what it caught.
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        assertNotNull(next[0]);
        assertEquals(LaunchWelcomeActivity.class, next[0].getClass());

        // a splash the user leaves before it routes opens nothing afterwards
        Activity left = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        left.finish();
        // The condition is never true, so settle waits the whole 4000, giving a late route from
        // the finished splash time to fire.
        Host.settle(() -> false, 4000);
        // peekNextStartedActivity is null only if the finished splash started nothing.
        assertNull(Shadows.shadowOf(left).peekNextStartedActivity());
    }

    @Test
    public void signedInWithAlbumLandsOnItsFeed() {
        String[] me = Host.account("Start Owner", "start.owner@example.com", "secret1");
        Host.signIn(me, Host.album(me, "Garden Party", "GARDEN1"));
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] next = new Activity[1];
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        assertEquals(AlbumMainActivity.class, next[0].getClass());
        Host.settle(() -> Host.text(next[0]).contains("Garden Party"), 20000);
        // The screen text is the failure message, so a failed run shows what the feed held.
        org.junit.Assert.assertTrue(Host.text(next[0]), Host.text(next[0]).contains("Garden Party"));
        // the user that the feed saved is read back when the app starts again
        Host.settle(() -> { try { return new Directories(next[0]).readUserFile(Directories.SaveFile.USER, me[0]) != null; } catch (Exception e) { return false; } }, 20000);
        // initApp rebuilds the static data from a ToolKit, and the saved user is read back;
        // "Start" is the first word of the account name "Start Owner".
        StaticData.initApp(new ToolKit(next[0]));
        assertEquals("Start", StaticData.userData().getUser(null, null).getFirst_name());
    }
}

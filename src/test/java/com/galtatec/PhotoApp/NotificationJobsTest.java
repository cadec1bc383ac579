/*
 * End-to-end tests of notifications, push routing, device registration and forced updates, run
 * against Host's in-process server. Each test seeds accounts, albums, joins and likes through
 * Host.post, or writes straight into the server's Store. It then signs in, starts the app at
 * BaseActivity and follows it to the album screen. Next it drives views and HANDLE broadcasts. It
 * checks the results through Robolectric's dialog, toast and started-activity shadows and through
 * the Store. The app's workers reach the server while the test runs, so the Store is always read
 * and written under its own monitor. Waits go through Host.settle with a time limit. The helpers
 * walk view trees, send pushes, open the settings dialog and force the next app-info check.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationController;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GotoHandler;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumSingleMediaActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.NotificationSettingsView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.NotificationViewHolder;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.GuestListActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchWelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import photoapp.server.Store;

/** Notifications, push routing, device registration, forced update. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    @Before
    public void setUp() {
        Host.prepareDevice();
        // GotoHandler's handling screen is set through a static call, so it is cleared here. That
        // keeps a screen from an earlier test from taking this test's pushes.
        GotoHandler.setHandlingActivity(null);
    }

    /** The notifications tab lists what the server made for me; tapping one marks it read and opens its post. */
    @Test
    public void viewNotificationsAndOpenOne() {
        String[] me = Host.account("Nora Owner", "nora.notes@example.com", "secret1");
        String[] guest = Host.account("Gus Guest", "gus.notes@example.com", "secret1");
        String album = Host.album(me, "Notes Picnic", "NOTESPIC");
        Host.post("/api/user/join_event", "access_code", "NOTESPIC", "oauth_token", guest[1], "user_id", guest[0]);
        // The photo goes straight into the Store, so the like below has something to target.
        String photo = photo(me, album);
        // The like makes the owner a LOVE notice.
        Host.post("/api/media/like", "media_id", photo, "oauth_token", guest[1], "user_id", guest[0]);
        Host.signIn(me, album);

        Activity main = start();
        // Child 4 of the nav bar is the notifications tab; the same index is used in the other
        // tests.
        views(main, AlbumNavBar.class).get(0).getChildAt(4).performClick();
        Host.settle(() -> !views(main, NotificationViewHolder.NotificationView.class).isEmpty(), 20000);
        String screen = Host.text(main);
        assertTrue(screen, screen.contains("Gus Guest loved your photo") && screen.contains("Gus Guest joined"));

        // The rows are found by their notification's type, not their position, so list order does
        // not matter.
        NotificationViewHolder.NotificationView love = null;
        for (NotificationViewHolder.NotificationView v : views(main, NotificationViewHolder.NotificationView.class))
            if ("LOVE".equals(v.notification.getType())) love = v;
        love.performClick();
        // Waits for both the started screen and the server-side read flag, since marking read is a
        // separate server call that may end after the screen starts.
        Host.settle(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null && unread(me[0], "LOVE") == 0, 20000);
        // getNextStartedActivity consumes the start that peekNextStartedActivity only looked at.
        assertEquals(AlbumSingleMediaActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, unread(me[0], "LOVE"));
        // Only the tapped notice is marked read; the JOIN notice stays unread.
        assertEquals(1, unread(me[0], "JOIN"));
    }

    /** "Mark all as read" in the settings panel zeroes the badge and the server holds every notice read. */
    @Test
    public void markAllRead() {
        String[] me = Host.account("Mara Owner", "mara.notes@example.com", "secret1");
        String album = Host.album(me, "Notes Brunch", "NOTESBRU");
        // Two guests join, so the owner has two unread JOIN notices and the badge should read 2.
        for (String n : new String[]{"Ann", "Ben"}) {
            String[] g = Host.account(n + " Guest", n.toLowerCase() + ".notes@example.com", "secret1");
            Host.post("/api/user/join_event", "access_code", "NOTESBRU", "oauth_token", g[1], "user_id", g[0]);
        }
        Host.signIn(me, album);
        Activity main = start();
        // The badge is child 2 inside the notifications tab's group.
        TextView badge = (TextView) ((ViewGroup) views(main, AlbumNavBar.class).get(0).getChildAt(4)).getChildAt(2);
        Host.settle(() -> "2".contentEquals(badge.getText()), 20000);
        assertEquals("2", badge.getText().toString());

        View panel = settingsPanel(main);
        ((ViewGroup) ((ViewGroup) panel).getChildAt(((ViewGroup) panel).getChildCount() - 1)).getChildAt(1).performClick();
        Host.settle(() -> unread(me[0], "JOIN") == 0, 20000);
        // With nothing unread the badge shows an empty string, not "0".
        assertEquals("", badge.getText().toString());
        assertEquals(0, unread(me[0], "JOIN"));
    }

    /** The settings panel toggles a flag; closing it sends all five flags and the server holds them. */
    @Test
    public void changeNotificationSettings() {
        String[] me = Host.account("Sid Owner", "sid.notes@example.com", "secret1");
        Host.signIn(me, Host.album(me, "Notes Gala", "NOTESGAL"));
        Activity main = start();
        View panel = settingsPanel(main);
        // Clicking a switch flips its flag, so PUSH_LOVE and PUSH_JOIN go from 1 to 0 while the
        // other three stay on.
        for (NotificationSettingsView.SettingView row : views(panel, NotificationSettingsView.SettingView.class))
            if (row.setting.getType().equals("PUSH_LOVE") || row.setting.getType().equals("PUSH_JOIN")) row.swtch.performClick();
        // Closing the dialog is what sends the flags, so the server only changes after this.
        ShadowDialog.getLatestDialog().dismiss();
        Store store = Host.server().store;
        // Waits only on PUSH_LOVE; the full map is checked next under the same lock.
        Host.settle(() -> { synchronized (store) { return store.userByEmail("sid.notes@example.com").settings.get("PUSH_LOVE") == 0; } }, 20000);
        synchronized (store) {
            assertEquals("{PUSH_LOVE=0, PUSH_COMMENT=1, PUSH_ALSO_COMMENT=1, PUSH_JOIN=0, PUSH_NEW_MEDIA=1}", store.userByEmail("sid.notes@example.com").settings.toString());
        }
    }

    /** A push broadcast reaches GotoHandler and routes by type; one for another album asks to switch first. */
    @Test
    public void pushRoutesByType() {
        String[] me = Host.account("Pia Owner", "pia.notes@example.com", "secret1");
        String[] hal = Host.account("Hal Host", "hal.notes@example.com", "secret1");
        String album = Host.album(me, "Notes Dinner", "NOTESDIN");
        String regatta = Host.album(hal, "Notes Regatta", "NOTESREG");
        // The owner joins Hal's album so a push for it can offer a switch rather than a refusal.
        Host.post("/api/user/join_event", "access_code", "NOTESREG", "oauth_token", me[1], "user_id", me[0]);
        String photo = photo(me, album), sail = photo(me, regatta);
        Host.signIn(me, album);

        // App closed: the push restarts it at BaseActivity, which hands the push on to the album screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galtatec.PhotoApp.HANDLE").putExtra("go_to", "COMMENT").putExtra("event_id", album).putExtra("media_id", photo));
        Host.settle(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        // BaseActivity is launched with the started intent so it carries the push on.
        Activity launch = Host.launch(BaseActivity.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A one-element array lets the settle lambda store the followed screen, since a lambda can
        // only capture effectively final locals.
        final Activity[] next = new Activity[1];
        Host.settle(() -> (next[0] = Host.follow(launch)) != null, 30000);
        Activity main = next[0];
        assertEquals(AlbumMainActivity.class, main.getClass());
        // Once shown, the album screen acts on the pending COMMENT push and opens the photo.
        Host.settle(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 20000);
        assertEquals(AlbumSingleMediaActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // App in front: the album screen takes the push.
        assertEquals(AlbumSingleMediaActivity.class.getName(), push(main, "COMMENT", album, photo).getComponent().getClassName());
        // CREATE_EVENT needs no album or media; push() sends null extras for both.
        assertEquals(CreateCreateEventActivity.class.getName(), push(main, "CREATE_EVENT", null, null).getComponent().getClassName());
        Intent invite = push(main, "INVITE", album, null);
        assertEquals(GuestListActivity.class.getName(), invite.getComponent().getClassName());
        // An INVITE push opens the guest list on tab 0.
        assertEquals(0, invite.getIntExtra("shown_tab", -1));
        // A push of type ALBUM for the album already open starts no screen.
        assertEquals(null, push(main, "ALBUM", album, null));

        // A push for another album starts nothing at once; it shows a dialog asking to switch.
        assertEquals(null, push(main, "LOVE", regatta, sail));
        Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialogText(dialog), dialogText(dialog).contains("Notes Regatta?"));
        // Every TextView reading "Yes" is clicked; the test assumes the dialog has one.
        for (TextView b : views(dialog, TextView.class)) if ("Yes".contentEquals(b.getText())) b.performClick();
        Host.settle(() -> (next[0] = Host.follow(main)) != null, 20000);
        // Switching restarts the app at BaseActivity.
        assertEquals(BaseActivity.class, next[0].getClass());
        Activity splash = next[0];
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        Activity regattaMain = next[0];
        assertEquals(AlbumMainActivity.class, regattaMain.getClass());
        // After the restart, the current album is the regatta.
        assertEquals(regatta, StaticData.eventID());
        // The push survives the switch, and the new album screen opens its photo.
        Host.settle(() -> Shadows.shadowOf(regattaMain).peekNextStartedActivity() != null, 20000);
        Intent post = Shadows.shadowOf(regattaMain).getNextStartedActivity();
        assertEquals(AlbumSingleMediaActivity.class.getName(), post.getComponent().getClassName());

        // On a screen that does not take pushes, the push restarts the app at BaseActivity with it.
        Host.launch(AlbumSingleMediaActivity.class, post);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galtatec.PhotoApp.HANDLE").putExtra("go_to", "CREATE_EVENT"));
        Host.settle(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent restart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries the push in the pending-notification bundle so BaseActivity
        // can pass it on.
        assertTrue(restart.hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE));
    }

    /** Push error paths: a push for an album that cannot be loaded, or one I was blocked from, only tells me so. */
    @Test
    public void pushForAnUnusableAlbum() {
        String[] me = Host.account("Eve Owner", "eve.notes@example.com", "secret1");
        String[] hal = Host.account("Hal Blocker", "hal.block.notes@example.com", "secret1");
        String album = Host.album(me, "Notes Lunch", "NOTESLUN");
        String closed = Host.album(hal, "Notes Closed", "NOTESCLO");
        Host.post("/api/user/join_event", "access_code", "NOTESCLO", "oauth_token", me[1], "user_id", me[0]);
        // Hal blocks the owner from the closed album after the owner joined it.
        Host.post("/api/user/block", "event_id", closed, "block_user_id", me[0], "oauth_token", hal[1], "user_id", hal[0]);
        Host.signIn(me, album);
        Activity main = start();

        // An unknown album starts no screen; the only sign is the toast waited for next.
        assertEquals(null, push(main, "COMMENT", "no-such-album", "no-such-media"));
        Host.settle(() -> "We were unable to load that album".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("We were unable to load that album", ShadowToast.getTextOfLatestToast());
        // A push for the album the owner was blocked from gives its own toast.
        assertEquals(null, push(main, "LOVE", closed, null));
        Host.settle(() -> "You are no longer part of that album".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("You are no longer part of that album", ShadowToast.getTextOfLatestToast());
        // Neither push switched albums or opened a screen.
        assertEquals(album, StaticData.eventID());
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** At start the GCM stand-in's registration id reaches the server through device-add; its alert shows on the next screen. */
    @Test
    public void registersDeviceAtStart() throws Exception {
        Store store = Host.server().store;
        int before;
        synchronized (store) { before = store.devices.size(); store.alert = newVersionAlert(); }
        try {
            Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
            // Waits for the /api/device/add2 request that startup sends.
            Host.settle(() -> deviceAdd(before) != null, 20000);
            assertTrue(PushNotesRegister.getUDIDNoRegister() != null);
            // The device id sent is the app's UDID, read without registering again.
            assertEquals(PushNotesRegister.getUDIDNoRegister(), deviceAdd(before).get("device_id"));
            android.content.pm.PackageInfo info = splash.getPackageManager().getPackageInfo(splash.getPackageName(), 0);
            assertNotNull("the manifest gives a version", info.versionName);
            // app_version and app_build must match the manifest's versionName and versionCode.
            assertEquals(info.versionName + "/" + info.versionCode, deviceAdd(before).get("app_version") + "/" + deviceAdd(before).get("app_build"));
            final Activity[] next = new Activity[1];
            Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
            // No one signed in during this test, and the launch ends at the welcome screen.
            assertEquals(LaunchWelcomeActivity.class, next[0].getClass());
            assertTrue(updateDialogShown());
        } finally {
            // The server outlives this test, so the alert is cleared even when an assertion fails.
            synchronized (store) { store.alert = null; }
        }
    }

    /** A new-version alert from the hourly app-info check shows Update/Cancel; a refused version (status 7) ends the app's calls. */
    @Test
    public void forcedUpdateAndServerAlert() throws Exception {
        String[] me = Host.account("Vic Owner", "vic.notes@example.com", "secret1");
        Host.signIn(me, Host.album(me, "Notes Fair", "NOTESFAI"));
        Activity main = start();
        Store store = Host.server().store;
        // Opening the notifications tab makes a gated call, which is what triggers the app-info
        // check here.
        View notes = views(main, AlbumNavBar.class).get(0).getChildAt(4);
        try {
            synchronized (store) { store.alert = newVersionAlert(); }
            // Makes the next gated call check again, so the alert just set is fetched.
            appInfoStale();
            notes.performClick();
            assertTrue(updateDialogShown());
            for (TextView b : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) if ("Update".contentEquals(b.getText())) b.performClick();
            // Update opens the store page for the app's package.
            assertEquals("market://details?id=com.galtatec.PhotoApp", Shadows.shadowOf(main).getNextStartedActivity().getDataString());

            // From now on the server refuses the running version code, which is how status 7 is
            // reached.
            synchronized (store) { store.alert = null; store.refuseVersion(StaticData.versionCode()); }
            appInfoStale();
            notes.performClick();
            // A refused version finishes the album screen after a toast and a store start.
            Host.settle(main::isFinishing, 20000);
            assertEquals("This version of Photo is no longer supported. Please update!", ShadowToast.getTextOfLatestToast());
            assertEquals("market://details?id=com.galtatec.PhotoApp", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
            assertTrue(main.isFinishing());
            // Later calls no longer reach the server, so the call gets no response.
            assertEquals(null, NotificationController.get(null).getResponse());

            // A fresh launch is also refused; the splash gives its own message and store start.
            Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
            Host.settle(() -> "This version of PhotoApp is no longer supported. Please update!".equals(ShadowToast.getTextOfLatestToast()), 20000);
            assertEquals("This version of PhotoApp is no longer supported. Please update!", ShadowToast.getTextOfLatestToast());
            assertEquals("market://details?id=com.galtatec.PhotoApp", Shadows.shadowOf(splash).getNextStartedActivity().getDataString());
        } finally {
            // Restores the shared server and StaticData so later tests run on a supported version.
            synchronized (store) { store.alert = null; store.refusedVersions.clear(); }
            StaticData.appData().setCurrentVersionSupported(true);
        }
    }

    /**
     * The alert that newVersionAlert returns; updateDialogShown checks its title and message as
     * the dialog shows them.
     */
    private static Map<String, Object> newVersionAlert() {
        return Map.of("title", "Update ready", "message", "A new version of the app is out.", "message_type", "new_version", "frequency", 3600);
    }

    /** The device-add row the server logged after the given index, if any. */
    private static Map<String, String> deviceAdd(int after) {
        Store store = Host.server().store;
        synchronized (store) {
            // Scans from the given index and returns the first row for /api/device/add2, or null
            // if none yet; each call scans again under the lock.
            for (int i = after; i < store.devices.size(); i++) if ("/api/device/add2".equals(store.devices.get(i).get("path"))) return store.devices.get(i);
            return null;
        }
    }

    private static boolean updateDialogShown() {
        // Waits for a showing dialog whose text holds the alert title, not just any dialog.
        Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update ready"), 20000);
        String shown = dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // dialogText ends each TextView with a newline, so the title and message with a newline
        // between them give "Update ready\n\n…". "Update\n" matches only the button, since the
        // title continues with " ready".
        return shown.contains("Update ready\n\nA new version of the app is out.") && shown.contains("Update\n") && shown.contains("Cancel");
    }

    /**
     * As an hour after the last app-info check: the next gated call checks again. Each gated call that found the time
     * stale makes its own check and stamps the time when it ends, so the app's workers finish those first.
     */
    private static void appInfoStale() throws Exception {
        // Run's static "thread" and "scheduled" fields each hold an object whose "pool" field is
        // the executor read here through Host.field.
        java.util.List<java.util.concurrent.ThreadPoolExecutor> workers = new java.util.ArrayList<>();
        for (String name : new String[] {"thread", "scheduled"}) {
            java.lang.reflect.Field pool = Run.class.getDeclaredField(name);
            pool.setAccessible(true);
            workers.add(Host.field(pool.get(null), "pool"));
        }
        // The stamp is reset only once no worker is active, so a check still running cannot stamp
        // it again after the reset.
        Host.settle(() -> workers.stream().allMatch(w -> w.getActiveCount() == 0), 20000);
        java.lang.reflect.Field f = JSONFactoryV2.class.getDeclaredField("lastAppInfoCheck");
        f.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicLong) f.get(null)).set(-1);
    }

    /** Sends the push broadcast as the push listener does; returns the screen the album screen started, if any. */
    private static Intent push(Activity main, String goTo, String eventId, String mediaId) {
        // Extras may be null, as for CREATE_EVENT; the values are put as given.
        Intent push = new Intent("com.galtatec.PhotoApp.HANDLE").putExtra("go_to", goTo).putExtra("event_id", eventId).putExtra("media_id", mediaId);
        main.sendBroadcast(push);
        // If nothing starts within 3 seconds, getNextStartedActivity returns null. That is how the
        // null results are asserted, and each such case waits the full 3 seconds.
        Host.settle(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 3000);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static String dialogText(View root) {
        StringBuilder b = new StringBuilder();
        // Each TextView's text is followed by one newline, in tree order; updateDialogShown relies
        // on this layout.
        for (TextView t : views(root, TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Opens the notifications tab, then the header gear: the settings dialog's panel. */
    private static View settingsPanel(Activity main) {
        // Waits until the user's notification settings are loaded, so the panel has rows to show.
        Host.settle(() -> StaticData.userData().getNotificationSettings(null, null) != null, 20000);
        ViewGroup header = views(main, AlbumHeader.class).get(0);
        // the feed's own loading may still set the header back to the album: open the tab, then its gear, until the panel shows
        assertTrue("the settings panel shows", Host.settle(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && !views(d.getWindow().getDecorView(), NotificationSettingsView.class).isEmpty()) return true;
            // Each pass clicks once and returns false, letting settle retry. If the header is in
            // settings mode its child 3, the gear, is clicked; if not, the tab is clicked again.
            if (Host.field(header, "editAlbumAction") == AlbumAction.SHOW_NOTIFICATION_SETTINGS) header.getChildAt(3).performClick();
            else views(main, AlbumNavBar.class).get(0).getChildAt(4).performClick();
            return false;
        }, 20000));
        // The first settings panel in the showing dialog, which the wait above proved exists.
        return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NotificationSettingsView.class).get(0);
    }

    private static Activity start() {
        // Starts as a cold launch would; the caller must have signed in with an album for the
        // album screen to follow.
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] next = new Activity[1];
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        assertEquals(AlbumMainActivity.class, next[0].getClass());
        // Waits until the album screen shows some text, so its views exist before tests search
        // them.
        Host.settle(() -> !Host.text(next[0]).isEmpty(), 20000);
        return next[0];
    }

    /** A published photo of the account's in the album, as a finished upload leaves it. */
    private static String photo(String[] owner, String eventId) {
        Store store = Host.server().store;
        synchronized (store) {
            Store.Media m = new Store.Media();
            // nanoTime keeps ids unique when a test makes several photos.
            m.id = "notes-" + System.nanoTime();
            m.eventId = eventId;
            m.userId = owner[0];
            m.mimeType = "image/jpg";
            // Marked published with a creation time, so it is stored as a finished upload would
            // leave it.
            m.published = true;
            m.createdMs = System.currentTimeMillis();
            store.media.put(m.id, m);
            return m.id;
        }
    }

    private static int unread(String userId, String type) {
        Store store = Host.server().store;
        synchronized (store) {
            int n = 0;
            // Counts only unread notices of the given type for the given user.
            for (Store.Notice x : store.notices) if (x.userId.equals(userId) && x.type.equals(type) && !x.read) n++;
            return n;
        }
    }

    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Depth-first, parent before children, and the root itself is included when it matches.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}

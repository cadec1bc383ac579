package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumSingleMediaActivity;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.NotificationSettingsView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.NotificationViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import photoapp.server.Store;

/** Issue 12: notifications, push routing, device registration, forced update. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    /** J29: the notifications tab lists what the server made for me; tapping one marks it read and opens its post. */
    @Test
    public void viewNotificationsAndOpenOne() {
        String[] me = Host.account("Nora Owner", "nora.notes@example.com", "secret1");
        String[] guest = Host.account("Gus Guest", "gus.notes@example.com", "secret1");
        String album = Host.album(me, "Notes Picnic", "NOTESPIC");
        Host.post("/api/user/join_event", "access_code", "NOTESPIC", "oauth_token", guest[1], "user_id", guest[0]);
        String photo = photo(me, album);
        Host.post("/api/media/like", "media_id", photo, "oauth_token", guest[1], "user_id", guest[0]);
        Host.signIn(me, album);

        Activity main = start();
        views(main, AlbumNavBar.class).get(0).getChildAt(4).performClick();
        Host.settle(() -> !views(main, NotificationViewHolder.NotificationView.class).isEmpty(), 20000);
        String screen = Host.text(main);
        assertTrue(screen, screen.contains("Gus Guest loved your photo") && screen.contains("Gus Guest joined"));

        NotificationViewHolder.NotificationView love = null;
        for (NotificationViewHolder.NotificationView v : views(main, NotificationViewHolder.NotificationView.class))
            if ("LOVE".equals(v.notification.getType())) love = v;
        love.performClick();
        Host.settle(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null && unread(me[0], "LOVE") == 0, 20000);
        assertEquals(AlbumSingleMediaActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, unread(me[0], "LOVE"));
        assertEquals(1, unread(me[0], "JOIN"));
    }

    /** J30: "mark all as read" in the settings panel zeroes the badge and the server holds every notice read. */
    @Test
    public void markAllRead() {
        String[] me = Host.account("Mara Owner", "mara.notes@example.com", "secret1");
        String album = Host.album(me, "Notes Brunch", "NOTESBRU");
        for (String n : new String[]{"Ann", "Ben"}) {
            String[] g = Host.account(n + " Guest", n.toLowerCase() + ".notes@example.com", "secret1");
            Host.post("/api/user/join_event", "access_code", "NOTESBRU", "oauth_token", g[1], "user_id", g[0]);
        }
        Host.signIn(me, album);
        Activity main = start();
        TextView badge = (TextView) ((ViewGroup) views(main, AlbumNavBar.class).get(0).getChildAt(4)).getChildAt(2);
        Host.settle(() -> "2".contentEquals(badge.getText()), 20000);
        assertEquals("2", badge.getText().toString());

        View panel = settingsPanel(main);
        ((ViewGroup) ((ViewGroup) panel).getChildAt(((ViewGroup) panel).getChildCount() - 1)).getChildAt(1).performClick();
        Host.settle(() -> unread(me[0], "JOIN") == 0, 20000);
        assertEquals("", badge.getText().toString());
        assertEquals(0, unread(me[0], "JOIN"));
    }

    /** J31: the settings panel toggles a flag; closing it sends all five flags and the server holds them. */
    @Test
    public void changeNotificationSettings() {
        String[] me = Host.account("Sid Owner", "sid.notes@example.com", "secret1");
        Host.signIn(me, Host.album(me, "Notes Gala", "NOTESGAL"));
        Activity main = start();
        View panel = settingsPanel(main);
        for (NotificationSettingsView.SettingView row : views(panel, NotificationSettingsView.SettingView.class))
            if (row.setting.getType().equals("PUSH_LOVE") || row.setting.getType().equals("PUSH_JOIN")) row.swtch.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        Store store = Host.server().store;
        Host.settle(() -> { synchronized (store) { return store.userByEmail("sid.notes@example.com").settings.get("PUSH_LOVE") == 0; } }, 20000);
        synchronized (store) {
            assertEquals("{PUSH_LOVE=0, PUSH_COMMENT=1, PUSH_ALSO_COMMENT=1, PUSH_JOIN=0, PUSH_NEW_MEDIA=1}", store.userByEmail("sid.notes@example.com").settings.toString());
        }
    }

    /** Opens the notifications tab, then the header gear: the settings dialog's panel. */
    private static View settingsPanel(Activity main) {
        Host.settle(() -> StaticData.userData().getNotificationSettings(null, null) != null, 20000);
        views(main, AlbumNavBar.class).get(0).getChildAt(4).performClick();
        Host.settle(() -> Host.text(main).contains("Notifications"), 5000);
        ((ViewGroup) views(main, AlbumHeader.class).get(0)).getChildAt(3).performClick();
        Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NotificationSettingsView.class).get(0);
    }

    private static Activity start() {
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] next = new Activity[1];
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        assertEquals(AlbumMainActivity.class, next[0].getClass());
        Host.settle(() -> !Host.text(next[0]).isEmpty(), 20000);
        return next[0];
    }

    /** A published photo of the account's in the album, as a finished upload leaves it. */
    private static String photo(String[] owner, String eventId) {
        Store store = Host.server().store;
        synchronized (store) {
            Store.Media m = new Store.Media();
            m.id = "notes-" + System.nanoTime();
            m.eventId = eventId;
            m.userId = owner[0];
            m.mimeType = "image/jpg";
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
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}

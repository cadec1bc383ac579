/*
 * Drives the signed-in app through a local server in Robolectric with native graphics, checking
 * the album feed, loves, comments, SMS and share intents, guest limits and a log-out edge case.
 * Each test seeds accounts, albums and photos through Host, then opens the feed with feed(), which
 * signs in, launches the splash screen and follows it to AlbumMainActivity. Tests act on views
 * through find, first and tap, and wait on Host.settle until the screen or the server's store
 * shows the expected result. Reads of the store lock on it, and device() registers messaging and
 * e-mail activities so the implicit intents the app starts can resolve.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.PhotoRecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.LockableViewPager;
import com.galtatec.PhotoApp.Common.Views.PullToRefreshView;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumCommentActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumRecyclerView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.EmptyAlbumViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishCaptureActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The album feed and what can be done to a post. Native graphics, so the feed's photos decode and draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest {
    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the device state Host prepares instead
        // of what the previous test left behind.
        Host.prepareDevice();
    }

    /** Header, nav bar, sidebar, a post with its photo drawn from the server URL, pull to refresh (new posts, loves and comments). */
    @Test
    public void browseTheFeed() {
        // Host.account returns the user id at index 0 and the OAuth token at index 1, as the post
        // calls below show.
        String[] me = Host.account("Feed Owner", "feed.owner@example.com", "secret1");
        String[] guest = Host.account("Bea Buddy", "bea.buddy@example.com", "secret1");
        // The returned value is the event id that later calls pass as "media" and "event" targets;
        // the code "BEACH17" is what the guest uses to join.
        String album = Host.album(me, "Beach Day", "BEACH17");
        Host.join(guest, "BEACH17");
        String sunset = Host.photo(me, album, "Sunset over the pier");
        Activity main = feed(me, album, "Sunset over the pier");
        View root = main.getWindow().getDecorView();
        assertTrue(Host.text(main).contains("Beach Day"));
        assertNotNull(first(root, AlbumNavBar.class));
        MediaPhotoViewHolder.MediaPhotoView post = first(root, MediaPhotoViewHolder.MediaPhotoView.class);
        // The pixel at the photo's centre matches PHOTO_COLOR only once the image has been fetched
        // from the server, decoded and drawn, so this waits for the whole load.
        assertTrue(Host.settle(() -> centre(post.imgMedia) == Host.PHOTO_COLOR, 20000));

        tap(root, "☰");
        // Drawing the root also steps the sidebar's open animation, so this keeps drawing until
        // the centre is no longer blank and the sidebar text is shown.
        assertTrue(Host.settle(() -> centre(root) != 0 && Host.text(main).contains("Guest List"), 5000));
        assertTrue(Host.text(main).contains("Contact Support"));

        Host.photo(me, album, "Second wave");
        // The love and comment go straight to the server as the guest, so the app can only learn
        // of them by refreshing.
        Host.post("/api/media/like", "media_id", sunset, "oauth_token", guest[1], "user_id", guest[0], "client_id", "photo_android");
        Host.post("/api/comment/add", "media_id", sunset, "comment", "Bring the guitar", "oauth_token", guest[1], "user_id", guest[0], "client_id", "photo_android");
        pull(first(root, PullToRefreshView.class));
        assertTrue(Host.settle(() -> Host.text(main).contains("Second wave"), 20000));
        // The expected text follows the post's view order: caption, heart, comment and options
        // glyphs, then the love count heart, the guest's short name and the comment line; the
        // first argument prints the screen text on failure.
        assertTrue(Host.text(main), Host.settle(() -> Host.text(main).contains("Sunset over the pier\n♡\n✉\n⋯\n♡\nBea B\nBea Buddy Bring the guitar"), 20000));
        // tap keeps the last match in tree order, and the new post sits above, so this is the
        // older post's button.
        tap(root, "✉"); // the older post's, below
        Activity comments = Host.follow(main);
        assertTrue(Host.text(comments), Host.settle(() -> Host.text(comments).contains("Bring the guitar"), 10000));
    }

    /** The sidebar's profile row shows only my posts. */
    @Test
    public void viewMyProfile() {
        String[] me = Host.account("Paula Profile", "paula.profile@example.com", "secret1");
        String[] guest = Host.account("Gary Guest", "gary.guest@example.com", "secret1");
        String album = Host.album(me, "Ski Trip", "SKI18");
        Host.join(guest, "SKI18");
        Host.photo(me, album, "My first run");
        Host.photo(guest, album, "Gary on the lift");
        Activity main = feed(me, album, "Gary on the lift");
        View root = main.getWindow().getDecorView();
        tap(root, "☰");
        assertTrue(Host.settle(() -> centre(root) != 0 && Host.text(main).contains("Guest List"), 5000));
        // Tapping my own name in the open sidebar switches the feed to my profile.
        tap(root, "Paula Profile");
        assertTrue(Host.settle(() -> !Host.text(main).contains("Gary on the lift"), 20000));
        assertTrue(Host.settle(() -> Host.text(main).contains("My first run"), 20000));
        // The count shows 1 because the guest's photo is excluded from my profile.
        assertTrue(Host.text(main).contains("Posts\n1\n▤\nSki Trip"));
        ((ViewGroup) first(root, AlbumNavBar.class)).getChildAt(1).performClick();
        assertTrue(Host.settle(() -> Host.text(main).contains("Gary on the lift"), 20000));
        // A condition that never holds makes this wait the full second, giving any request sent on
        // leaving the profile time to reach the server.
        Host.settle(() -> false, 1000);
        synchronized (Host.server().store) {
            assertTrue("back to the feed leaves my notices unread", Host.server().store.notices.stream().anyMatch(n -> n.userId.equals(me[0]) && !n.read));
        }
    }

    /** The heart toggles and the server's count follows. */
    @Test
    public void loveAndUnlove() {
        String[] me = Host.account("Lola Love", "lola.love@example.com", "secret1");
        String[] guest = Host.account("Len Lens", "len.lens@example.com", "secret1");
        String album = Host.album(guest, "Garden Show", "GARDEN19");
        Host.join(me, "GARDEN19");
        String photo = Host.photo(guest, album, "Roses in bloom");
        Activity main = feed(me, album, "Roses in bloom");
        View root = main.getWindow().getDecorView();
        tap(root, "♡");
        // The heart only sends the love; the count is read back from the server's store until it
        // reaches 1.
        assertTrue(Host.settle(() -> likes(photo) == 1, 10000));
        assertTrue(Host.text(main).contains("♥"));
        tap(root, "♥");
        assertTrue(Host.settle(() -> likes(photo) == 0, 10000));
        assertTrue(Host.text(main).contains("♡"));
    }

    /** Read, add (a blank one is dropped) and delete comments. */
    @Test
    public void readAddAndDeleteComments() {
        String[] me = Host.account("Cora Comment", "cora.comment@example.com", "secret1");
        String[] guest = Host.account("Gus Guest", "gus.guest@example.com", "secret1");
        String album = Host.album(me, "Lake House", "LAKE20");
        Host.join(guest, "LAKE20");
        String photo = Host.photo(me, album, "Dock at dawn");
        Host.post("/api/comment/add", "media_id", photo, "comment", "Lovely colours", "oauth_token", guest[1], "user_id", guest[0], "client_id", "photo_android");
        Activity main = feed(me, album, "Dock at dawn");
        tap(main.getWindow().getDecorView(), "✉");
        Activity comments = Host.follow(main);
        View root = comments.getWindow().getDecorView();
        assertTrue(Host.settle(() -> Host.text(comments).contains("Lovely colours"), 10000));
        assertTrue(Host.text(comments).contains("1 Comment"));

        // A comment of only spaces is sent first; the exact list checked below proves it never
        // reached the server.
        first(root, EditText.class).setText("   ");
        tap(root, "➤");
        first(root, EditText.class).setText("Great shot");
        tap(root, "➤");
        // equals on the whole list checks both order and that the blank comment was dropped.
        assertTrue(Host.settle(() -> comments(photo).equals(List.of("Lovely colours", "Great shot")), 10000));
        assertTrue(Host.text(comments).contains("2 Comments"));

        // The swipe is retried because the row's pager may still refuse to move right after the
        // comment appears.
        assertTrue(Host.settle(() -> swipe(row(root, "Great shot")), 10000));
        tap(row(root, "Great shot"), "Delete");
        assertTrue(Host.settle(() -> comments(photo).equals(List.of("Lovely colours")), 10000));
        assertTrue(Host.text(comments).contains("1 Comment") && !Host.text(comments).contains("Great shot"));
    }

    /** The tag button puts the Branch link from the server into the SMS composer. */
    @Test
    public void inviteBySmsFromAPost() {
        String[] me = Host.account("Mia Mover", "mia.mover@example.com", "secret1");
        String album = Host.album(me, "House Warming", "HOME21");
        Host.photo(me, album, "New kitchen");
        // Registered before the feed opens so the SMS intent started by the tag button resolves to
        // an activity.
        device();
        Activity main = feed(me, album, "New kitchen");
        tap(main.getWindow().getDecorView(), "#");
        Intent sms = started(main);
        assertTrue(ShadowToast.showedToast("Opening your messaging app…"));
        assertEquals(Uri.parse("sms:"), sms.getData());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Mia has added a photo of you on PhotoApp."));
        // The link must point at the local server and carry the album's url key as read from the
        // store.
        assertTrue(body, body.contains(Host.server().baseUrl() + "/link?") && body.contains("event_urlkey%5D=" + urlKey(album) + "\n"));
        assertTrue(body, body.contains("If asked, enter Album ID:HOME21"));
    }

    /** Share by e-mail, SMS and another app with the media link, and to Facebook through the stand-in. */
    @Test
    public void shareOnePhoto() {
        String[] me = Host.account("Sid Sharer", "sid.sharer@example.com", "secret1");
        String album = Host.album(me, "Road Trip", "ROAD22");
        String photo = Host.photo(me, album, "Desert highway");
        // The exact text all three share options must carry, built from the album's url key and
        // the photo id.
        String link = "Check this out from Road Trip\nhttp://www.albumshare.example/album/" + urlKey(album) + "/media/" + photo;
        device();
        Activity main = feed(me, album, "Desert highway");
        View root = main.getWindow().getDecorView();

        tap(root, "⋯");
        // The options sheet is a dialog, so its rows are found in the latest dialog's window, not
        // the activity's.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share via Email");
        Intent chooser = started(main);
        // The e-mail intent is wrapped in a chooser, which carries it as EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", email.getPackage());
        assertEquals(link, email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Photo from Road Trip", email.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(root, "⋯");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share via Text");
        assertEquals(link, started(main).getStringExtra("sms_body"));

        tap(root, "⋯");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share…");
        Intent other = started(main);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals(link, other.getStringExtra(Intent.EXTRA_TEXT));

        tap(root, "⋯");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share to Facebook");
        assertTrue(Host.settle(() -> ShadowToast.showedToast("Shared!"), 20000));
        assertTrue(ShadowToast.showedToast("Sharing photo to Facebook"));
        synchronized (Host.server().store) {
            photoapp.server.Store store = Host.server().store;
            // The most recent Facebook post is the one this share made.
            Map<String, String> post = store.fbPosts.get(store.fbPosts.size() - 1);
            assertEquals(store.facebook.id, post.get("owner"));
            // The posted file must exist in the store's files, showing the photo itself was
            // uploaded.
            assertNotNull(store.files.get(post.get("file")));
            assertEquals(store.facebook.id, store.users.get(me[0]).fbId);
        }
    }

    /** Feed and comment edges: the empty album tile opens capture, a gone album toasts, the comment screen closes without data. */
    @Test
    public void emptyGoneAndUnsetAlbums() {
        String[] me = Host.account("Eve Empty", "eve.empty@example.com", "secret1");
        // The album has no photos, so the feed is waited on by its name instead of a caption.
        Activity main = feed(me, Host.album(me, "Fresh Start", "FRESH17"), "Fresh Start");
        EmptyAlbumViewHolder.EmptyAlbumView2 tile = first(main.getWindow().getDecorView(), EmptyAlbumViewHolder.EmptyAlbumView2.class);
        // The tile gets its click listener only after binding, so clicking before that would do
        // nothing.
        assertTrue(Host.settle(tile.imageView::hasOnClickListeners, 10000));
        tile.imageView.performClick();
        assertEquals(PublishCaptureActivity.class.getName(), started(main).getComponent().getClassName());

        // Signs in with an event id the server has no album for, to see how the feed handles a
        // gone album.
        Host.signIn(me, "999999");
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] gone = new Activity[1];
        Host.settle(() -> (gone[0] = Host.follow(splash)) != null, 30000);
        // The splash still routes to the feed; the error shows up only as the toast below.
        assertEquals(AlbumMainActivity.class, gone[0].getClass());
        assertTrue(Host.settle(() -> ShadowToast.showedToast("Something went wrong. Please try again."), 20000));

        // Clearing every field leaves the comment screen nothing to show, so it must finish as it
        // starts.
        AlbumCommentActivity.setData(null, null, null, null, null, null, null);
        assertTrue(Host.launch(AlbumCommentActivity.class, new Intent()).isFinishing());
    }

    /** Tag and share checks: a guest of an album without sharing or guest invites gets neither. */
    @Test
    public void guestOptionsFollowTheAlbumSettings() {
        String[] owner = Host.account("Olga Owner", "olga.owner@example.com", "secret1");
        String[] me = Host.account("Greg Guest", "greg.guest@example.com", "secret1");
        String album = Host.album(owner, "Quiet Party", "QUIET22");
        Host.join(me, "QUIET22");
        // Turns off social sharing and guest invites as the owner, before the guest opens the
        // feed.
        Host.post("/api/event/update_settings", "event_id", album, "allowShareSocial", "false", "guestCanInvite", "false",
                "oauth_token", owner[1], "user_id", owner[0], "client_id", "photo_android");
        Host.photo(owner, album, "Candles");
        device();
        Activity main = feed(me, album, "Candles");
        // The tag button, shown as "#", must be absent for this guest.
        assertTrue(!Host.text(main).contains("#"));
        tap(main.getWindow().getDecorView(), "⋯");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> rows = new ArrayList<>();
        // Collects every shown text in the sheet in tree order, so the assertion checks both which
        // rows exist and their order.
        for (TextView t : find(sheet, TextView.class, new ArrayList<>())) rows.add(t.getText().toString());
        assertEquals(List.of("Options", "Save Photo", "Flag Photo"), rows);
    }

    /** Feed and log-out rule: a feed left under a log-out asks for no more pages once its album is gone (each would ask again at once). */
    @Test
    public void aFeedLeftUnderALogOutStopsPaging() {
        String[] me = Host.account("Lou Last", "lou.last@example.com", "secret1");
        String album = Host.album(me, "Last Call", "LAST17");
        Host.photo(me, album, "Last light");
        Activity main = feed(me, album, "Last light");
        // The feed's media list as held in StaticData, which the log-out below is expected to
        // clear.
        MediaList list = StaticData.eventData().getMediaList(null, null);
        list.update(new MediaList(new Gson().fromJson(list.toJSONString(), MediaList.MediaListJSON.class))); // a refresh: the post is to be loaded again
        // Logs out with the feed still created, so its list and album can outlive the album data.
        StaticData.logOut((AbstractActivity) main);
        Host.closeAll(); // the log-out finishes every screen
        ((AlbumRecyclerView) Host.field(main, "albumRecyclerView")).refresh(); // as a refresh that lands after the log-out
        // A condition that already holds returns at once; the test passes if the work queued by
        // the refresh raises nothing during settle.
        assertTrue(Host.settle(() -> true, 0));
    }

    /** Signs in as the account with its album open and starts the app; returns the feed once it shows the text. */
    static Activity feed(String[] me, String eventId, String shows) {
        // Stores the sign-in and the open album before launch, so the splash routes straight to
        // the feed instead of sign-in.
        Host.signIn(me, eventId);
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] next = new Activity[1];
        // Host.follow returns null until the splash has started its next screen; the holder array
        // lets the lambda hand that activity out.
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        assertEquals(AlbumMainActivity.class, next[0].getClass());
        // the window manager shows the feed's window, and Fresco loads only into shown views
        next[0].getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Waits for the given text, printing the screen text if it never appears within 20
        // seconds.
        assertTrue(Host.text(next[0]), Host.settle(() -> Host.text(next[0]).contains(shows), 20000));
        return next[0];
    }

    /**
     * Depth-first, parents before children, adding only views that are shown; hidden views are
     * skipped but their children are still visited, and since isShown checks ancestors they are
     * skipped as well.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * Returns the first shown match in tree order, or null when there is none.
     */
    static <T extends View> T first(View root, Class<T> type) {
        List<T> l = find(root, type, new ArrayList<>());
        return l.isEmpty() ? null : l.get(0);
    }

    /** Taps the shown text as a user would: the nearest view around it that answers clicks. */
    static void tap(View root, String text) {
        // The loop does not stop at a match, so the last shown view in tree order with that
        // trimmed text wins.
        View v = null;
        for (TextView t : find(root, TextView.class, new ArrayList<>())) if (t.getText().toString().trim().equals(text)) v = t;
        assertNotNull("no \"" + text + "\" shown", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Climbs to the nearest ancestor with a click listener; a text with no clickable ancestor
        // fails on the cast once the climb leaves the view tree.
        v.performClick();
    }

    /** The colour a view shows at its centre (drawing it is a frame: it runs the view's animations). */
    static int centre(View v) {
        // The bitmap takes the view's laid-out size, so a view with zero width or height makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Masking drops the alpha byte so the result compares as plain RGB; for example 0xFF336699
        // becomes 0x336699.
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2) & 0xFFFFFF;
    }

    /** Drags the list down past the refresh header and lets go. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y: down at 20, a small move to 60, a large move to 3000
        // past the refresh header, then release there; x stays at 100.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 3000}, {MotionEvent.ACTION_UP, 3000}}) {
            // All events share one timestamp as both down time and event time; the float action is
            // cast back to its int constant.
            MotionEvent m = MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0);
            v.dispatchTouchEvent(m);
            // Obtained events are returned to the pool once dispatched.
            m.recycle();
        }
    }

    /** The comment list's row that shows the text. */
    static View row(View root, String text) {
        for (TextView t : find(root, TextView.class, new ArrayList<>()))
            if (t.getText().toString().equals(text)) {
                // Climbs until the parent is the list itself, so the result is the whole row item,
                // not the text.
                View v = t;
                while (!(v.getParent() instanceof PhotoRecyclerView)) v = (View) v.getParent();
                return v;
            }
        // Null when no shown text matches exactly, without trimming, unlike tap.
        return null;
    }

    /** Swipes the row to its delete page; false while the row does not allow it. */
    static boolean swipe(View row) {
        LockableViewPager pager = first(row, LockableViewPager.class);
        // Page 0 is the row's delete page; reading the page back reports whether the pager
        // accepted the move.
        pager.setCurrentItem(0);
        return pager.getCurrentItem() == 0;
    }

    static List<String> comments(String mediaId) {
        // The store is locked for the read, as every store access in this class does, so it is not
        // read while another lock holder changes it.
        synchronized (Host.server().store) {
            List<String> l = new ArrayList<>();
            for (photoapp.server.Store.Comment c : Host.server().store.media.get(mediaId).comments) l.add(c.text);
            return l;
        }
    }

    /** A phone with a messaging app (SMS and plain-text sharing) and an e-mail app. */
    static void device() {
        // Robolectric resolves implicit intents only to activities registered with matching
        // filters, so without these the app's SMS and share intents find no handler.
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        pm.addActivityIfNotPresent(messages);
        pm.addActivityIfNotPresent(mail);
        // The messaging app takes VIEW on the sms scheme and plain-text SEND; the mail app takes
        // only SEND with the e-mail MIME type.
        pm.addIntentFilterForActivity(messages, filter(Intent.ACTION_VIEW, null, "sms"));
        pm.addIntentFilterForActivity(messages, filter(Intent.ACTION_SEND, "text/plain", null));
        pm.addIntentFilterForActivity(mail, filter(Intent.ACTION_SEND, "message/rfc822", null));
    }

    static IntentFilter filter(String action, String type, String scheme) {
        IntentFilter f = new IntentFilter(action);
        // Implicit startActivity only matches filters with the DEFAULT category.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (type != null) f.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The checked MIME exception becomes unchecked so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        // Null type or scheme leaves that part of the filter unset.
        if (scheme != null) f.addDataScheme(scheme);
        return f;
    }

    /** The intent the activity (or the app) started last, once it has started one. */
    static Intent started(Activity a) {
        final Intent[] next = new Intent[1];
        // Checks the activity first, then the application, since a start may go through either
        // context; each getNextStartedActivity removes the intent it returns, so repeated calls
        // see later starts.
        Host.settle(() -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null
                || (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        // Fails here if neither context started anything within 10 seconds.
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * The album's url key as the server stored it, used to build expected links.
     */
    static String urlKey(String eventId) {
        synchronized (Host.server().store) {
            return Host.server().store.events.get(eventId).urlKey;
        }
    }

    /**
     * The number of loves the server holds for the photo.
     */
    static int likes(String mediaId) {
        synchronized (Host.server().store) {
            return Host.server().store.media.get(mediaId).likes.size();
        }
    }
}

/*
 * Robolectric tests that act on posts in the album feed, run against the test server reached
 * through Host: deleting, saving, flagging, playing video, sizing video cards, sharing to Facebook
 * and opening posts from the notification list. Each test creates its own accounts and album and
 * uploads media with upload(), which uses the same upload-init then S3 PUT path as the app. Only
 * after that does it open the feed, because openFeed waits for one of the given posts to appear.
 * Screen checks use walk, which flattens a view tree, and the card, find, tap and choose helpers
 * built on it. Server state is read only while holding the Store's lock, the same lock the share
 * test holds to keep the server still.
 */
package com.galtatec.PhotoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMedia;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Views.Video.FeedVideoView;
import com.galtatec.PhotoApp.Common.Views.Video.PlayerControl;
import com.galtatec.PhotoApp.Common.Views.Video.VideoDialogV2;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumSingleMediaActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.EmptyAlbumViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaVideoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.NotificationViewHolder;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import photoapp.server.Store;

/** What can be done to a post in the feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedActionsJobsTest {
    @Before
    public void setUp() {
        Host.prepareDevice();
    }

    @Test
    public void deleteMyPost() {
        // Host.account's array is read with the user id at index 0 and the token at index 1, which
        // is how upload and the join calls use it.
        String[] me = Host.account("Dana Owner", "j24.owner@example.com", "secret1");
        String album = Host.album(me, "Delete Day", "DELETE24");
        // Type "1" with an image/jpeg file is a photo, and the null last argument sends an empty
        // media_id, so the server creates a new media.
        String id = upload(me, album, "1", "image/jpeg", jpeg(), null);
        AlbumMainActivity feed = openFeed(me, album, id);
        // choose opens the post's options and taps this row; the row opens a confirmation dialog,
        // which the next line confirms.
        choose(feed, id, "Delete Photo");
        tap(ShadowDialog.getLatestDialog(), "Delete");
        // Waits up to 20 seconds for the server to mark the media deleted, reading the flag under
        // the Store's lock; the assert after it fails if the wait ran out.
        Host.settle(() -> { synchronized (Host.server().store) { return Host.server().store.media.get(id).deleted; } }, 20000);
        synchronized (Host.server().store) { assertTrue(Host.server().store.media.get(id).deleted); }
        // The screen can update after the server does, so the deleted placeholder text gets its
        // own wait.
        Host.settle(() -> Host.text(feed).contains("This Photo has been deleted"), 5000);
        assertTrue(Host.text(feed), Host.text(feed).contains("This Photo has been deleted"));
    }

    @Test
    public void downloadAPhoto() {
        String[] me = Host.account("Dora Saver", "j23.saver@example.com", "secret1");
        String album = Host.album(me, "Save Day", "SAVE23");
        String id = upload(me, album, "1", "image/jpeg", jpeg(), null);
        AlbumMainActivity feed = openFeed(me, album, id);
        choose(feed, id, "Save Photo");
        // The save dialog lists sizes; 640 X 480 matches the 640 by 480 JPEG that jpeg() builds.
        tap(ShadowDialog.getLatestDialog(), "640 X 480");
        // Saving hands a request to the shadow DownloadManager; a request count above zero means
        // the app enqueued it.
        Host.settle(() -> downloads().getRequestCount() > 0, 5000);
        assertEquals("Downloading your media", ShadowToast.getTextOfLatestToast());
        String url;
        // The expected download URL is the server's files path of the media's "mobile" part.
        synchronized (Host.server().store) { url = Host.server().baseUrl() + "/files/" + Host.server().store.media.get(id).parts.get("mobile"); }
        android.database.Cursor c = ((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        String got = null, file = null;
        // Keeps the remote and local URI of the last row; with one request that is the only row.
        while (c.moveToNext()) { got = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)); file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)); }
        assertEquals(url, got);
        // The local name joins the album's access code, an underscore, the media id and the chosen
        // size with spaces turned to underscores, for example SAVE23_<id>640_X_480.jpg.
        assertTrue(file, file.endsWith("SAVE23_" + id + "640_X_480.jpg"));
    }

    @Test
    public void flagSomeoneElsesPost() {
        String[] owner = Host.account("Fay Owner", "j25.owner@example.com", "secret1"), me = Host.account("Finn Guest", "j25.guest@example.com", "secret1");
        String album = Host.album(owner, "Flag Day", "FLAG25");
        // The guest joins the owner's album with its access code and its own token before any feed
        // opens.
        Host.post("/api/user/join_event", "access_code", "FLAG25", "oauth_token", me[1]);
        String id = upload(owner, album, "1", "image/jpeg", jpeg(), null), video = upload(owner, album, "2", "video/mp4", mp4(320, 240), null);
        // This jpeg upload carries the video's media id, so it attaches a second part to that
        // video instead of creating a new post.
        upload(owner, album, "2", "image/jpeg", jpeg(), video);
        AlbumMainActivity feed = openFeed(me, album, id);
        choose(feed, id, "Flag Photo");
        tap(ShadowDialog.getLatestDialog(), "Flag");
        // Success is the guest's user id, me[0], appearing in the media's flaggedBy set on the
        // server.
        Host.settle(() -> { synchronized (Host.server().store) { return Host.server().store.media.get(id).flaggedBy.contains(me[0]); } }, 20000);
        synchronized (Host.server().store) { assertTrue(Host.server().store.media.get(id).flaggedBy.contains(me[0])); }
        // The flagged placeholder is checked right after the server wait, with no wait of its own.
        assertTrue(Host.text(feed), Host.text(feed).contains("This Photo has been flagged"));
        // The video card can show later than the photo, and choose needs the card on screen, so
        // the test waits for it first.
        assertTrue(Host.settle(() -> shown(feed, video), 20000));
        // Flag Video is the video card's label for the same action; choose reads the button row
        // from the MediaVideoView for it.
        choose(feed, video, "Flag Video");
        tap(ShadowDialog.getLatestDialog(), "Flag");
        assertTrue("the server holds the video's flag", Host.settle(() -> { synchronized (Host.server().store) { return Host.server().store.media.get(video).flaggedBy.contains(me[0]); } }, 20000));
    }

    @Test
    public void deleteOrFlagAPostAlreadyGoneIsRefused() {
        String[] owner = Host.account("Gus Owner", "j24.gone.owner@example.com", "secret1"), me = Host.account("Gia Guest", "j24.gone.guest@example.com", "secret1");
        String album = Host.album(owner, "Gone Day", "GONE24");
        Host.post("/api/user/join_event", "access_code", "GONE24", "oauth_token", me[1]);
        // One post by the owner and one by the guest, so the guest is offered Delete on its own
        // post and Flag on the other.
        String theirs = upload(owner, album, "1", "image/jpeg", jpeg(), null), mine = upload(me, album, "1", "image/jpeg", jpeg(), null);
        // The feed loads while both posts still exist; the deletions below happen only on the
        // server, so the app keeps showing both.
        AlbumMainActivity feed = openFeed(me, album, theirs);
        // The owner deletes both posts through the API, the guest's included, so the app's later
        // delete and flag requests reach media that is already gone.
        Host.post("/api/media/delete", "media_id", mine, "oauth_token", owner[1]);
        Host.post("/api/media/delete", "media_id", theirs, "oauth_token", owner[1]);
        choose(feed, mine, "Delete Photo");
        tap(ShadowDialog.getLatestDialog(), "Delete");
        // A refused delete ends in this toast; waiting on its exact text keeps an earlier toast
        // from passing the check.
        Host.settle(() -> "We were unable to delete that media".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("We were unable to delete that media", ShadowToast.getTextOfLatestToast());
        // The placeholder shown while the delete was pending must go away again once the server
        // refuses.
        assertTrue("the refused delete shows the post again", Host.settle(() -> !Host.text(feed).contains("This Photo has been deleted"), 5000));
        choose(feed, theirs, "Flag Photo");
        tap(ShadowDialog.getLatestDialog(), "Flag");
        Host.settle(() -> "We were unable to flag that media".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("We were unable to flag that media", ShadowToast.getTextOfLatestToast());
        assertTrue("the refused flag shows the post again", Host.settle(() -> !Host.text(feed).contains("This Photo has been flagged"), 5000));
    }

    @Test
    public void playAVideoInTheFeedAndFullScreen() {
        String[] me = Host.account("Vic Viewer", "j26.viewer@example.com", "secret1");
        String album = Host.album(me, "Movie Night", "MOVIE26");
        String id = upload(me, album, "2", "video/mp4", mp4(320, 240), null);
        upload(me, album, "2", "image/jpeg", jpeg(), id);
        String url;
        synchronized (Host.server().store) { url = Host.server().baseUrl() + "/files/" + Host.server().store.media.get(id).parts.get("video"); }
        // Registers the video file's URL with ShadowMediaPlayer as 5000 ms long with a 100 ms
        // preparation delay, so players for that URL can prepare and report this duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, in creation order: index 0 is the
        // feed's player and index 1 the full-screen one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlbumMainActivity feed = openFeed(me, album, id);
        FeedVideoView video = (FeedVideoView) find(feed.getWindow().getDecorView(), FeedVideoView.class);
        // Clicking the video view's child at index 2 starts playback, as the next wait checks.
        video.getChildAt(2).performClick();
        Host.settle(() -> players.size() == 1 && players.get(0).isPlaying(), 5000);
        assertTrue("feed video plays", players.get(0).isPlaying());
        ViewGroup control = (ViewGroup) find(video, PlayerControl.class);
        // The control's third child shows the duration in whole seconds: 5000 ms reads as 5.
        assertEquals("5", ((TextView) control.getChildAt(2)).getText().toString());
        int controls = control.getVisibility();
        // Child 0 of the video view toggles the control's visibility; a second click must bring it
        // back to its first state.
        video.getChildAt(0).performClick();
        assertNotEquals("a tap on the video toggles its controls", controls, control.getVisibility());
        video.getChildAt(0).performClick();
        assertEquals(controls, control.getVisibility());
        // The control's last child opens the full-screen dialog, and opening it must pause the
        // feed player.
        control.getChildAt(control.getChildCount() - 1).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full instanceof VideoDialogV2 && full.isShowing());
        assertTrue(!players.get(0).isPlaying());
        // The dialog creates a second player, which must reach PREPARED before its play button is
        // tapped.
        Host.settle(() -> players.size() == 2 && Shadows.shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.PREPARED, 5000);
        ViewGroup fullControl = (ViewGroup) find(full.getWindow().getDecorView(), PlayerControl.class);
        // The full-screen control's first child is the play button; its text must turn to the
        // pause glyph before the player has started.
        fullControl.getChildAt(0).performClick();
        assertEquals("the play button turns to pause at once", feed.getString(R.string.glyph_pause), ((TextView) fullControl.getChildAt(0)).getText().toString());
        Host.settle(() -> players.get(1).isPlaying(), 5000);
        assertTrue("full screen video plays", players.get(1).isPlaying());
        // Back dismisses the dialog, and its player must be released, reaching the END state.
        full.onBackPressed();
        Host.settle(() -> !full.isShowing(), 2000);
        assertEquals("closing the full screen releases its player", ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(1)).getState());
    }

    @Test
    public void aVideoPostFitsTheScreenWidth() {
        String[] me = Host.account("Wes Wide", "j26.wide@example.com", "secret1");
        String album = Host.album(me, "Wide Night", "WIDE26");
        String wide = upload(me, album, "2", "video/mp4", mp4(240, 180), null); // over half the screen's width: shown at its width
        upload(me, album, "2", "image/jpeg", jpeg(), wide);
        String tall = upload(me, album, "2", "video/mp4", mp4(200, 240), null);
        upload(me, album, "2", "image/jpeg", jpeg(), tall);
        AlbumMainActivity feed = openFeed(me, album, wide, tall);
        // Card heights keep the video's aspect ratio at full screen width, multiplying before
        // dividing: on a 480-pixel-wide screen the 240x180 video gets 480*180/240 = 360 and the
        // 200x240 one gets 480*240/200 = 576.
        int width = feed.getResources().getDisplayMetrics().widthPixels;
        // flMedia is a private field of the card, read through Host.field; its layout params carry
        // the computed height.
        assertEquals(width * 180 / 240, Host.<View>field(card(feed, wide), "flMedia").getLayoutParams().height);
        assertEquals(width * 240 / 200, Host.<View>field(card(feed, tall), "flMedia").getLayoutParams().height);
    }

    @Test
    public void shareTheAlbumToFacebookThenCancel() throws Exception {
        String[] me = Host.account("Sam Sharer", "j27.sharer@example.com", "secret1");
        String album = Host.album(me, "Share Day", "SHARE27");
        String[] posts = new String[11]; // posted within a second: the feed orders them among themselves as it likes
        // Eleven posts, so the share runs in more than one batch and can be canceled with some but
        // not all of them sent.
        for (int i = 0; i < 11; i++) posts[i] = upload(me, album, "1", "image/jpeg", jpeg(), null);
        AlbumMainActivity feed = openFeed(me, album, posts);
        tap(feed.getWindow().getDecorView(), "Share to Facebook");
        // The share shows a progress notification under id 1111110; the test finds it there and
        // later cancels through it.
        ShadowNotificationManager notes = Shadows.shadowOf((NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE));
        Host.settle(() -> notes.getNotification(1111110) != null, 5000);
        Notification note = notes.getNotification(1111110);
        assertNotNull("progress notification", note);
        Store st = Host.server().store;
        // Steps the main looper 10 ms at a time for up to 20 seconds, until at least one photo has
        // reached the server's Facebook store. It then fires the notification's content intent,
        // which cancels the share.
        for (long end = System.currentTimeMillis() + 20000; ; Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))) {
            synchronized (st) { // holding the server still: the share waits inside its current batch while the cancel is tapped
                if (fbPhotos(st, "PhotoApp - Share Day") > 0 || System.currentTimeMillis() > end) {
                    note.contentIntent.send();
                    Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                    break;
                }
            }
        }
        // String.valueOf keeps the check from failing on a null toast before any toast has shown.
        Host.settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Share canceled."), 20000);
        int shared;
        synchronized (st) { shared = fbPhotos(st, "PhotoApp - Share Day"); }
        // The cancel must land mid-share: at least one and fewer than all 11 photos posted.
        assertTrue(shared + " of 11", shared > 0 && shared < 11);
        // The toast reports the same count the server holds, for example "Share canceled. 3
        // pictures have been shared".
        assertEquals("Share canceled. " + shared + " pictures have been shared", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Sharing Share Day to Facebook"));
        // Canceling removes the progress notification.
        assertEquals(null, notes.getNotification(1111110));
    }

    @Test
    public void shareAnEmptyAlbumIsRefused() {
        String[] me = Host.account("Eve Empty", "j27.empty@example.com", "secret1");
        String album = Host.album(me, "Empty Day", "EMPTY27");
        // A null array makes openFeed wait for the empty-album view instead of a post.
        AlbumMainActivity feed = openFeed(me, album, (String[]) null);
        // the empty feed shows while the album still loads; its menu offers the share once it has
        Host.settle(() -> Host.text(feed).contains("Share to Facebook"), 20000);
        // Sharing an album with no media is refused with a toast, and no progress notification
        // appears.
        tap(feed.getWindow().getDecorView(), "Share to Facebook");
        Host.settle(() -> ShadowToast.showedToast("This album contains no media"), 10000);
        assertTrue(ShadowToast.showedToast("This album contains no media"));
        assertEquals(null, Shadows.shadowOf((NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1111110));
    }

    @Test
    public void openASinglePostFromANotification() {
        String[] owner = Host.account("Nia Owner", "j28.owner@example.com", "secret1"), me = Host.account("Ned Guest", "j28.guest@example.com", "secret1");
        String album = Host.album(owner, "Note Day", "NOTE28");
        Host.post("/api/user/join_event", "access_code", "NOTE28", "oauth_token", me[1]);
        String id = upload(owner, album, "1", "image/jpeg", jpeg(), null);
        AlbumMainActivity feed = openFeed(me, album, id);
        // openNotification taps the nav bar entry, finds the row whose notification names this
        // media id and follows the screen that row starts.
        Activity single = openNotification(feed, id);
        assertEquals(AlbumSingleMediaActivity.class, single.getClass());
        // The single-post screen loads the post with its own request, so its card can appear only
        // after that.
        Host.settle(() -> card(single, id) != null, 20000);
        assertNotNull("the post", card(single, id));
        // The single-post screen also shows the album title and the poster's name.
        assertTrue(Host.text(single), Host.text(single).contains("Note Day") && Host.text(single).contains("Nia Owner"));
    }

    @Test
    public void openANotificationOfAGonePostOrAlbumIsRefused() {
        String[] owner = Host.account("Oli Owner", "j28.gone.owner@example.com", "secret1"), me = Host.account("Ona Guest", "j28.gone.guest@example.com", "secret1");
        // Two albums: the guest's post target in the first is deleted, and the guest is blocked
        // from the second.
        String album = Host.album(owner, "Lost Day", "LOST28"), other = Host.album(owner, "Closed Day", "CLOSED28");
        Host.post("/api/user/join_event", "access_code", "LOST28", "oauth_token", me[1]);
        Host.post("/api/user/join_event", "access_code", "CLOSED28", "oauth_token", me[1]);
        String gone = upload(owner, album, "1", "image/jpeg", jpeg(), null), closed = upload(owner, other, "1", "image/jpeg", jpeg(), null);
        Host.post("/api/media/delete", "media_id", gone, "oauth_token", owner[1]);
        String invitee;
        // Reads the second album's member list in the Store; the test takes index 1 as the guest's
        // entry, after the owner's own.
        synchronized (Host.server().store) { invitee = Host.server().store.events.get(other).members.get(1).inviteeId; }
        Host.post("/api/invitee/block", "event_id", other, "invitee_id", invitee, "oauth_token", owner[1]);
        // A post that stays, so the feed has something to wait for while both notification targets
        // are gone or blocked.
        String keep = upload(owner, album, "1", "image/jpeg", jpeg(), null);
        AlbumMainActivity feed = openFeed(me, album, keep);
        // A notification for a deleted post opens a screen that finishes with a load error toast.
        Activity single = openNotification(feed, gone);
        Host.settle(single::isFinishing, 20000);
        assertEquals("We were unable to load that media", ShadowToast.getTextOfLatestToast());
        // For a blocked album the screen finishes with a different toast.
        Activity blocked = openNotification(feed, closed);
        Host.settle(blocked::isFinishing, 20000);
        assertEquals("You are no longer part of that album", ShadowToast.getTextOfLatestToast());
    }

    //<editor-fold desc="Helpers">
    /** Posts a media to the album as the app's upload does: upload-init, then the S3 PUT of the file; returns its id. */
    static String upload(String[] account, String eventId, String type, String mime, byte[] file, String mediaId) {
        // upload-init registers the media. media_format is "video" for video MIME types and
        // "mobile" otherwise, file_size is the byte count, and an empty media_id creates a new
        // media. The reply names the S3 bucket and key where the bytes go.
        JsonObject r = Host.post("/api/media/upload_init", "oauth_token", account[1], "user_id", account[0], "event_id", eventId,
                "media_type", type, "media_format", mime.startsWith("video") ? "video" : "mobile", "mime_type", mime,
                "file_size", String.valueOf(file.length), "rotation", "0", "media_id", mediaId == null ? "" : mediaId);
        try {
            // The PUT goes to the test server's /s3/<bucket>/<key> path.
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + "/s3/" + r.get("S3_upload_bucket").getAsString()
                    + "/" + r.get("S3_upload_key").getAsString()).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.getOutputStream().write(file);
            // Reading the response makes the connection send the request, and it throws
            // IOException on an error status; the exception is rethrown unchecked so callers need
            // no throws clause.
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // The media id comes from result.media_id in the upload-init reply, not from the PUT.
        return r.getAsJsonObject("result").get("media_id").getAsString();
    }

    /**
     * A 640 by 480 all-black JPEG encoded with javax.imageio; a new BufferedImage starts with
     * every pixel zero.
     */
    static byte[] jpeg() {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Opens the notifications from the nav bar, taps the one about this post and follows to the screen it opens. */
    static Activity openNotification(AlbumMainActivity feed, String mediaId) {
        ((ViewGroup) find(feed.getWindow().getDecorView(), AlbumNavBar.class)).getChildAt(4).performClick();
        // One-element arrays let the lambdas passed to Host.settle store the row and screen they
        // find.
        final View[] row = new View[1];
        Host.settle(() -> (row[0] = note(feed, mediaId)) != null, 20000);
        assertNotNull("notification about " + mediaId, row[0]);
        row[0].performClick();
        final Activity[] next = new Activity[1];
        // Waits up to 10 seconds for Host.follow to give back the screen the feed started.
        Host.settle(() -> (next[0] = Host.follow(feed)) != null, 10000);
        return next[0];
    }

    /**
     * Finds the notification row whose bound notification has this media id, skipping rows not yet
     * bound (null notification). Returns null when none is on screen.
     */
    static View note(Activity a, String mediaId) {
        List<View> all = new ArrayList<>();
        walk(a.getWindow().getDecorView(), all);
        for (View v : all)
            if (v instanceof NotificationViewHolder.NotificationView && ((NotificationViewHolder.NotificationView) v).notification != null
                    && mediaId.equals(((NotificationViewHolder.NotificationView) v).notification.getMediaId())) return v;
        return null;
    }

    /**
     * Counts the server's Facebook posts that target any Facebook album with this name; if two
     * albums share the name, posts to both count. Callers hold the Store's lock.
     */
    static int fbPhotos(Store st, String albumName) {
        int n = 0;
        for (Map<String, String> a : st.fbAlbums.values())
            if (albumName.equals(a.get("name"))) for (Map<String, String> p : st.fbPosts) if (a.get("id").equals(p.get("target"))) n++;
        return n;
    }

    /** A minimal MP4: a file-type box and a movie box holding one track header of this size. */
    static byte[] mp4(int width, int height) {
        // 124 bytes: a 16-byte ftyp box, the 8-byte moov and trak headers, and a 92-byte tkhd box
        // that ends the buffer.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + 8 + 8 + 92);
        // The ftyp box has size 16, type ftyp, major brand isom and minor version 0.
        b.putInt(16).put("ftypisom".getBytes()).putInt(0);
        // Each box size counts its own 8-byte header: moov is 108 and holds trak at 100, which
        // holds tkhd at 92.
        b.putInt(8 + 8 + 92).put("moov".getBytes()).putInt(8 + 92).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
        // Width and height are the last 8 bytes of the tkhd box; the bytes before them stay zero.
        b.position(b.capacity() - 8);
        // MP4 stores width and height as 16.16 fixed point, so 320 becomes 320 << 16 = 20971520.
        b.putInt(width << 16).putInt(height << 16);
        return b.array();
    }

    static ShadowDownloadManager downloads() {
        return Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Returns the first view of the type in depth-first order, hidden ones included, or null.
     */
    static View find(View root, Class<?> type) {
        List<View> all = new ArrayList<>();
        walk(root, all);
        for (View v : all) if (type.isInstance(v)) return v;
        return null;
    }

    /** Launches the app signed in to the album and waits for the feed to show the post (or the empty album tile). */
    static AlbumMainActivity openFeed(String[] account, String eventId, String... anyOf) {
        // Sign-in comes before the launch so the app starts already signed in to this album.
        Host.signIn(account, eventId);
        Activity splash = Host.launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        final Activity[] next = new Activity[1];
        // The launch screen moves on by itself; the test waits up to 30 seconds for the screen it
        // starts, which it casts to the feed.
        Host.settle(() -> (next[0] = Host.follow(splash)) != null, 30000);
        AlbumMainActivity feed = (AlbumMainActivity) next[0];
        // With anyOf null the wait is for the empty-album view. Otherwise it waits for any one of
        // the ids to have a card, so ids posted together can be passed when their order in the
        // feed is not fixed.
        Host.settle(() -> anyOf == null ? find(feed.getWindow().getDecorView(), EmptyAlbumViewHolder.EmptyAlbumView2.class) != null : shown(feed, anyOf), 20000);
        if (anyOf != null) assertTrue("a post of " + java.util.Arrays.toString(anyOf) + " in the feed", shown(feed, anyOf));
        return feed;
    }

    /**
     * True if at least one of the ids has a card; an empty array gives false.
     */
    private static boolean shown(Activity a, String... mediaIds) {
        for (String id : mediaIds) if (card(a, id) != null) return true;
        return false;
    }

    /**
     * Finds a photo or video card bound to this media id; a photo card can hold a LegacyMedia
     * instead, so its id is checked too.
     */
    static View card(Activity a, String mediaId) {
        List<View> all = new ArrayList<>();
        walk(a.getWindow().getDecorView(), all);
        for (View v : all) {
            Media m = v instanceof MediaPhotoViewHolder.MediaPhotoView ? ((MediaPhotoViewHolder.MediaPhotoView) v).media
                    : v instanceof MediaVideoViewHolder.MediaVideoView ? ((MediaVideoViewHolder.MediaVideoView) v).media : null;
            LegacyMedia l = v instanceof MediaPhotoViewHolder.MediaPhotoView ? ((MediaPhotoViewHolder.MediaPhotoView) v).legacyMedia : null;
            // && binds tighter than ||, so this matches either the Media id or the LegacyMedia id.
            if (m != null && mediaId.equals(m.getId()) || l != null && mediaId.equals(l.getId())) return v;
        }
        return null;
    }

    /** Taps the post's options icon, then the option row with this label. */
    static void choose(Activity a, String mediaId, String option) {
        // Precondition: the post's card is already on screen, because choose does not wait for it.
        View card = card(a, mediaId);
        ViewGroup buttons = card instanceof MediaPhotoViewHolder.MediaPhotoView ? ((MediaPhotoViewHolder.MediaPhotoView) card).buttons : ((MediaVideoViewHolder.MediaVideoView) card).buttons;
        // The last child of the card's button row opens the options dialog.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        tap(ShadowDialog.getLatestDialog(), option);
    }

    /** Clicks the clickable view in the dialog whose text is exactly the label. */
    static void tap(Dialog d, String label) {
        tap(d.getWindow().getDecorView(), label);
    }

    /**
     * Matches a TextView whose text equals the label exactly, then clicks the nearest view from it
     * upward that has a click listener.
     */
    static void tap(View root, String label) {
        List<View> all = new ArrayList<>();
        walk(root, all);
        for (View v : all)
            if (v instanceof TextView && label.equals(String.valueOf(((TextView) v).getText()))) {
                // Climbs while the parent is a View, which stops at the window's root.
                for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                    if (p.hasOnClickListeners()) { p.performClick(); return; }
            }
        // Reached when no matching text had a clickable ancestor; the message gives how many views
        // were searched.
        throw new AssertionError("no '" + label + "' in " + all.size() + " views");
    }

    /**
     * Pre-order: a parent comes before its children, so find and tap pick outer views first.
     * Visibility is not checked.
     */
    static void walk(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
    }
    //</editor-fold>
}

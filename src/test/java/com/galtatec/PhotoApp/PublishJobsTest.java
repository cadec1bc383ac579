/*
 * Robolectric tests for capturing, picking, editing and publishing media, run against the same
 * Host test server. The class shadows Camera so that taking a picture yields a real 64 by 48 JPEG,
 * registers an in-memory media store provider for the gallery to read, and defines Screen as a
 * fake surface that draws into a bitmap. Screens are driven by hand: launch builds and records
 * each controller, open brings up the screen the current one started, and close hands a finished
 * screen's result back to its parent, so the steps must follow the app's own order. The upload
 * service never starts by itself; runService builds it from the app's start request. The screens
 * map and eventId hold per-test state.
 */
package com.galtatec.PhotoApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Views.CameraPreview;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views.AsyncGalleryImage;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views.GalleryRecyclerView;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.FacebookCaptureActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishCaptureActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishFilterImageActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishMultiPublishActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishSelectImageActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishSinglePublishActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishTrimVideoActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishVideoFrameActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.FilterImageSurface;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.FilterOptionsView;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.PublishRecycler.PublishRecyclerView;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.VideoTrimFrame;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.VideoTrimTimeBar;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

import photoapp.server.Store;

/** Capture, pick, publish and upload in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishJobsTest.PhotoCamera.class)
public class PublishJobsTest {

    /** The device's camera: Robolectric's, taking a real 64x48 JPEG. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The real Camera behind this shadow, passed to the JPEG callback as the camera that took
         * the picture.
         */
        @RealObject
        private Camera camera;

        /**
         * Replaces the real capture. It calls the shutter callback and then the JPEG callback with
         * a 64 by 48 black image, both synchronously; the raw callback is never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
                if (shutter != null) shutter.onShutter();
                if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** The device's media store: a table of images and one of videos that the gallery queries. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so the media store starts empty each time
            // the provider is set up.
            db = SQLiteDatabase.create(null);
            // Images and videos get the same columns, named after the MediaStore columns the
            // gallery queries.
            for (String t : new String[]{"images", "video"})
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id TEXT, _data TEXT, datetaken INTEGER,"
                        + " date_modified INTEGER, date_added INTEGER, mime_type TEXT, bucket_display_name TEXT, _display_name TEXT, _size INTEGER,"
                        + " width INTEGER, height INTEGER, latitude REAL, longitude REAL, orientation INTEGER, duration INTEGER)");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external volume is served; any other volume, such as internal, gets a null
            // cursor.
            if (!"external".equals(uri.getPathSegments().get(0))) return null;
            // Selection, arguments and sort order pass straight to SQLite, with no grouping.
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id, for example .../images/media/1 after the
            // first insert.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return db.delete(table(uri), s, a);
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Updates are accepted but change nothing and report zero rows.
            return 0;
        }
    }

    @Before
    public void setUp() {
        Host.prepareDevice();
        // The shadow reports external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Stats for the external storage directory: 1<<20 blocks in all, with 1<<19 free and 1<<19
        // available. galleryRefusesTooManyNoneAndNoSpace later sets free and available to zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Registers MediaStoreProvider under the media store authority, so content resolver calls
        // on MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The display behind a SurfaceView: a bitmap the test reads, whose canvas is handed out once the size is known. */
    static class Screen implements SurfaceHolder {
        /**
         * Every lockCanvas draws into this same 100 by 100 bitmap, so pixels persist between
         * frames and the test can read them.
         */
        final Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        /**
         * Counted down once the test has delivered a surface size; until then lockCanvas blocks
         * the thread that draws.
         */
        final java.util.concurrent.CountDownLatch sized = new java.util.concurrent.CountDownLatch(1);
        private Canvas last;
        /**
         * Length of the canvas description when the current frame began, so drawn() returns only
         * what this frame added.
         */
        private int mark;

        public Canvas lockCanvas() {
            try {
                // An interrupted wait returns null, which SurfaceHolder callers treat as no canvas
                // available.
                sized.await();
            } catch (InterruptedException e) {
                return null;
            }
            // Each frame gets a fresh Canvas over the same bitmap.
            last = new Canvas(frame);
            mark = description().length();
            return last;
        }

        private String description() {
            // Robolectric's legacy canvas shadow records draw calls as text; this reads that
            // record.
            return ((ShadowLegacyCanvas) Shadow.extract(last)).getDescription();
        }

        /** What the last frame drew, as Robolectric's canvas describes it. */
        String drawn() {
            return description().substring(mark);
        }

        /**
         * The dirty rectangle is ignored, and the whole frame is handed out.
         */
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /**
         * Nothing to post: the bitmap already holds what was drawn.
         */
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        /**
         * The frame size matches the bitmap and the 100 by 100 size the test passes to
         * surfaceChanged.
         */
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 100, 100);
        }

        /**
         * The holder has no real Surface, so callers get null.
         */
        public Surface getSurface() {
            return null;
        }
    }

    /** A JPEG photo in the camera roll, listed in the media store. */
    private static File photo(String name, int rgb) throws Exception {
        // Files go under DCIM/Camera in the shadow external storage, created if missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name + ".jpg");
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets rgb, so each test photo has its own colour; JPEG encoding can shift it
        // slightly.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "jpg", f);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.ImageColumns.BUCKET_ID, "camera");
        v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera");
        v.put(MediaStore.Images.ImageColumns.DATA, f.getPath());
        v.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, f.getName());
        v.put(MediaStore.Images.ImageColumns.SIZE, f.length());
        // DATE_TAKEN is in milliseconds while the modified and added dates are in seconds, as the
        // media store columns expect.
        v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        v.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        v.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        v.put(MediaStore.Images.ImageColumns.WIDTH, 64);
        v.put(MediaStore.Images.ImageColumns.HEIGHT, 48);
        // Inserting through the content resolver puts the row in MediaStoreProvider's images
        // table.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    //<editor-fold desc="The device and the screens">
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /**
     * The album opened by openAlbum in this test; queued and published filter by it.
     */
    private String eventId;

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume until it is visible; the
        // controller is kept to drive the rest of its lifecycle.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The screen that `from` started comes to the front, and `from` goes behind it. */
    @SuppressWarnings("unchecked")
    private Activity open(Activity from) {
        // Consumes the intent the screen started, so a later call sees the one after it.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // The old screen pauses before the new one is created and stops after it, which is the
        // order Android uses when one screen opens another.
        screens.get(from).pause();
        try {
            // The class comes from the intent's component name, and the intent itself is passed on
            // so its extras reach the new screen.
            Activity a = launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
            screens.get(from).stop();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The finished screen closes and its result goes to the screen behind it, which comes back. */
    private void close(Activity child, Activity parent) {
        // close may only follow a finish; this assert catches a screen that did not finish.
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        screens.get(child).pause();
        // The parent restarts and receives the child's request intent, result code and result
        // data, then resumes. Only after that is the child stopped and destroyed.
        screens.get(parent).restart();
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        screens.get(parent).resume().postResume();
        screens.get(child).stop().destroy();
    }

    /** Signs in as a new owner of a new album and opens its feed from the launch. */
    private AlbumMainActivity openAlbum(String who, String title, String code) {
        // The email is the name in lower case with dots for spaces; the password is fixed.
        String[] me = Host.account(who, who.replace(' ', '.').toLowerCase() + "@example.com", "secret1");
        // The album id is kept in eventId for later checks.
        eventId = Host.album(me, title, code);
        Host.signIn(me, eventId);
        Activity splash = launch(BaseActivity.class, new Intent(Intent.ACTION_MAIN));
        // Waits until the launch screen has started another screen without consuming the intent,
        // so open can take it.
        Host.settle(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30000);
        Activity album = open(splash);
        // The feed counts as ready once its text includes the album title.
        Host.settle(() -> Host.text(album).contains(title), 20000);
        return (AlbumMainActivity) album;
    }

    /** A device with a back and a front camera that records in high quality. */
    private static void camera() {
        // Declares the camera feature; cameraErrors declares only this, without camera info, and
        // expects the camera to fail to start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera ids 0 and 1 face back and front, since CAMERA_FACING_BACK is 0 and
            // CAMERA_FACING_FRONT is 1.
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Only camera 0 gets a high-quality recording profile: 30 fps at 1920 by 1080 with a
        // 12000000 bit/s video rate.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, 2, 2, 12000000, 30, 1920, 1080, 3, 96000, 44100, 2, CamcorderProfile.QUALITY_HIGH));
    }

    /** The capture screen from the album's nav bar, its preview surface up. */
    private PublishCaptureActivity openCamera(AlbumMainActivity album) {
        // The nav bar's child at index 2 starts the capture screen.
        find(root(album), AlbumNavBar.class).getChildAt(2).performClick();
        PublishCaptureActivity capture = (PublishCaptureActivity) open(album);
        surface(capture);
        return capture;
    }

    /** Waits for the capture screen's camera preview and brings its surface up. */
    private static void surface(Activity capture) {
        Host.settle(() -> find(root(capture), CameraPreview.class) != null, 10000);
        CameraPreview preview = find(root(capture), CameraPreview.class);
        // The callback list is copied before the loop, so a callback that adds or removes
        // callbacks cannot disturb it; each callback gets surfaceCreated with the preview's own
        // holder.
        for (SurfaceHolder.Callback c : new ArrayList<>(Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
            c.surfaceCreated(preview.getHolder());
    }

    /** The recorder's clip lands on disk as a playable video of the given length. */
    private static File recorded(PublishCaptureActivity capture, int ms) throws Exception {
        // The preview's first video file is where the recorder's clip is.
        File clip = find(root(capture), CameraPreview.class).getVideoFiles().get(0);
        // Writes 4096 zero bytes to the clip; the video test checks the file still has this size
        // after publishing.
        Files.write(clip.toPath(), new byte[4096]);
        DataSource source = DataSource.toDataSource(clip.getPath());
        // The player, the metadata retriever and the extractor are all told about the same data
        // source. The player and retriever report ms as the length, and the extractor offers one
        // 1920 by 1080 AVC track with 3000 bytes of samples.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[3000]);
        return clip;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Skips views that are not VISIBLE and never looks inside a hidden group, unlike
        // FeedActionsJobsTest's find.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** The nearest clickable view around the visible text. */
    private static View button(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, whatever CharSequence type holds the text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    /** A view the screen built but keeps hidden, by its text. */
    private static View hidden(View v, String text) {
        // Visibility is ignored, and the text's parent is returned without checking for a click
        // listener; filtersPaintsAndRotatesAPhoto clicks the Filter entry this way.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = hidden(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    private static void tap(Activity a, String text) {
        // The failure message lists the screen's text, so a missing label is easy to see.
        View b = button(root(a), text);
        assertNotNull("no button " + text + " in\n" + Host.text(a), b);
        b.performClick();
    }

    /** Taps a button of the dialog on top. */
    private static void tapDialog(String text) {
        // Searches the most recently shown dialog, whichever screen opened it.
        View b = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text, b);
        b.performClick();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps Publish, lets the upload service take the session, and goes back to the album. */
    private void publish(Activity publishScreen, Activity capture, AlbumMainActivity album) {
        // The test waits for the publish screen to finish only after runService has started the
        // upload service.
        tap(publishScreen, "Publish");
        runService();
        Host.settle(publishScreen::isFinishing, 30000);
        // Both closes assert that the child finished, so publishing must also finish the capture
        // screen.
        close(publishScreen, capture);
        close(capture, album);
    }

    /** Takes one photo with the camera and publishes it with the caption. */
    private void publishPhoto(AlbumMainActivity album, String caption) {
        PublishCaptureActivity capture = openCamera(album);
        // The button with this glyph takes a photo through PhotoCamera.
        tap(capture, "\u25c9");
        // Next appears only once a photo is in the session.
        Host.settle(() -> button(root(capture), "Next") != null, 5000);
        tap(capture, "Next");
        PublishSinglePublishActivity single = (PublishSinglePublishActivity) open(capture);
        // The first visible EditText on the publish screen takes the caption.
        find(root(single), EditText.class).setText(caption);
        publish(single, capture, album);
    }

    /** Drags the trim handle nearest to `from` (a fraction of the bar) to `to`. */
    private static void drag(Activity trim, float from, float to) {
        VideoTrimTimeBar bar = find(root(trim), VideoTrimTimeBar.class);
        long t = SystemClock.uptimeMillis();
        // All events run along the bar's vertical middle; x is the fraction times the bar's width,
        // so 0.99 is next to the right end.
        float y = bar.getHeight() / 2f;
        // Down, move and up, 50 ms apart, form one drag, and the handle nearest the down point
        // moves.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to * bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to * bar.getWidth(), y, 0));
    }

    private static int busyPuts(int set) {
        synchronized (Host.server().store) {
            // A value of zero or more replaces the server's busyPuts count; a negative one leaves
            // it unchanged, so busyPuts(-1) only reads it.
            if (set >= 0) Host.server().store.busyPuts = set;
            return Host.server().store.busyPuts;
        }
    }

    /** Starts the service the app asked for, as Android would. */
    private static void runService() {
        // Takes the start request the app made, and fails the test if the app never asked.
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(i);
        // Creates the service and delivers the intent with flags 0 and start id 1, as for a single
        // start.
        Robolectric.buildService(UploadService.class, i).create().startCommand(0, 1);
    }

    /** Opens the gallery from the capture screen of a camera-less device and waits for the n photos it lists. */
    private PublishSelectImageActivity openGallery(AlbumMainActivity album, PublishCaptureActivity[] capture, int n) {
        find(root(album), AlbumNavBar.class).getChildAt(2).performClick();
        capture[0] = (PublishCaptureActivity) open(album);
        // On a device without a camera, the capture screen starts the gallery by itself, and open
        // picks that up.
        PublishSelectImageActivity gallery = (PublishSelectImageActivity) open(capture[0]);
        // Waits until the gallery adapter holds at least n items.
        Host.settle(() -> find(root(gallery), GalleryRecyclerView.class).adapter().getItemCount() >= n, 20000);
        return gallery;
    }

    /** Taps the gallery cells at the positions, scrolling to each. */
    private static void pick(Activity gallery, int... positions) {
        for (int p : positions) row(gallery, GalleryRecyclerView.class, p).performClick();
    }

    /** The row at the position of the screen's list, scrolled into view. */
    private static View row(Activity a, Class<? extends RecyclerView> list, int position) {
        RecyclerView r = find(root(a), list);
        // Scrolling first makes the RecyclerView bind the row, since only rows in view have a view
        // holder.
        r.scrollToPosition(position);
        Host.settle(() -> r.findViewHolderForAdapterPosition(position) != null, 5000);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The latest toast, once the screen has shown it. */
    private static String toast() {
        Host.settle(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        String t = ShadowToast.getTextOfLatestToast();
        // Resetting forgets the toast, so the next toast() call cannot return the same text again;
        // if no toast showed within 2 seconds the result is null.
        ShadowToast.reset();
        return t;
    }

    /** The uploads the upload service holds for the album. */
    private static int queued(String eventId) {
        int n = 0;
        // Counts the uploads in every session the service holds that belong to this album.
        for (PotentialUpload u : UploadService.uploadSessions().getAllUploadsInOrder()) if (eventId.equals(u.uploadInfo.event_id)) n++;
        return n;
    }

    private static boolean shows(Activity a, String line) {
        // A whole-line match: "1" matches a line that is exactly 1, not a line that contains it.
        return Arrays.asList(Host.text(a).split("\n")).contains(line);
    }

    private static Store.Media media(String caption) {
        synchronized (Host.server().store) {
            // Returns the first server media with this caption, or null; each test uses captions
            // of its own.
            for (Store.Media m : Host.server().store.media.values()) if (caption.equals(m.caption)) return m;
            return null;
        }
    }

    /** Whether the server holds published media in the album. */
    private static boolean published(String eventId) {
        synchronized (Host.server().store) {
            // True if any media of the album has been published.
            for (Store.Media m : Host.server().store.media.values()) if (eventId.equals(m.eventId) && m.published) return true;
            return false;
        }
    }
    //</editor-fold>

    @Test
    public void takesPhotos() throws Exception {
        // The cameras exist before the album opens, so the capture screen opens the camera rather
        // than the gallery.
        camera();
        AlbumMainActivity album = openAlbum("Snap Owner", "Snap Party", "SNAP13");
        PublishCaptureActivity capture = openCamera(album);
        assertTrue(shows(capture, "Library"));
        tap(capture, "\u25c9");
        // After a photo the screen shows the count 1; after two, Library is gone and Next is
        // shown.
        Host.settle(() -> shows(capture, "1"), 5000);
        tap(capture, "\u25c9");
        Host.settle(() -> shows(capture, "2"), 5000);
        assertTrue(Host.text(capture), shows(capture, "2") && shows(capture, "Next") && !shows(capture, "Library"));
        // Each photo is queued with the upload service right away, before anything is published.
        assertEquals(2, queued(eventId));
        tap(capture, "Next");
        PublishMultiPublishActivity multi = (PublishMultiPublishActivity) open(capture);
        // The multi-publish screen shows the album line once per photo; split with limit -1 keeps
        // empty ends, so 2 occurrences give 3 pieces.
        Host.settle(() -> Host.text(multi).split("Album: Snap Party", -1).length == 3, 5000);
        assertEquals(3, Host.text(multi).split("Album: Snap Party", -1).length);
    }

    @Test
    public void galleryRefusesTooManyNoneAndNoSpace() throws Exception {
        // 21 photos, one more than the gallery lets the user select.
        for (int i = 0; i < 21; i++) photo("many_" + i, 0x102030 * (i + 1));
        AlbumMainActivity album = openAlbum("Many Owner", "Many Album", "MANY13");
        PublishCaptureActivity[] capture = new PublishCaptureActivity[1];
        PublishSelectImageActivity gallery = openGallery(album, capture, 21);
        tap(gallery, "Upload");
        // Upload with nothing picked is refused, and the gallery stays open.
        assertEquals("Please select at least one photo", toast());
        assertTrue(!gallery.isFinishing());
        int[] all = new int[21];
        for (int i = 0; i < 21; i++) all[i] = i;
        // Picking all 21 selects the first 20 and refuses the 21st with a toast, so the title
        // shows (20).
        pick(gallery, all);
        assertEquals("We're sorry, you can only upload 20 images at a time", toast());
        assertTrue(Host.text(gallery), Host.text(gallery).contains(" (20)"));
        // Picking cell 0 again deselects it, leaving 19. Storage then reports no free blocks, so
        // picking it once more is refused and the title stays at (19).
        pick(gallery, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        pick(gallery, 0);
        assertEquals("There is not enough disk space on your device to upload this file. Please free up some space and try again.", toast());
        assertTrue(Host.text(gallery), Host.text(gallery).contains(" (19)"));
    }

    @Test
    public void capturedPhotoPublishesWithCaptionThenInviteBySms() throws Exception {
        camera();
        // An sms: VIEW intent resolves to a messaging activity, so the invite has an app to send
        // through.
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "Compose";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(sms, messages);
        AlbumMainActivity album = openAlbum("Cap Owner", "Cap Party", "CAP13");
        PublishCaptureActivity capture = openCamera(album);
        tap(capture, "\u25c9");
        Host.settle(() -> button(root(capture), "Next") != null, 5000);
        tap(capture, "Next");
        PublishSinglePublishActivity single = (PublishSinglePublishActivity) open(capture);
        assertTrue(Host.text(single), Host.text(single).contains("Album: Cap Party"));
        find(root(single), EditText.class).setText("Cake time");
        publish(single, capture, album);
        Host.settle(() -> media("Cake time") != null && media("Cake time").published, 30000);
        assertTrue(media("Cake time").published);

        // After publishing, the feed shows an invite dialog, found by its fragment tag.
        Host.settle(() -> album.getFragmentManager().findFragmentByTag("invite_dialog") != null, 5000);
        // turning the device rebuilds the feed, and the invite dialog comes back and still invites
        ActivityController<?> feed = screens.get(album);
        // The controller now holds the new activity; the old album reference no longer points at
        // the screen on display.
        feed.recreate();
        Activity turned = feed.get();
        DialogFragment invite = (DialogFragment) turned.getFragmentManager().findFragmentByTag("invite_dialog");
        button(invite.getDialog().getWindow().getDecorView(), "Invite Now").performClick();
        Host.settle(() -> Shadows.shadowOf(turned).peekNextStartedActivity() != null, 10000);
        // The invite goes out as ACTION_VIEW with the message text in sms_body.
        Intent next = Shadows.shadowOf(turned).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        String body = next.getStringExtra("sms_body");
        String key;
        synchronized (Host.server().store) {
            key = Host.server().store.events.get(eventId).urlKey;
        }
        // The body carries the server's link with the album's urlKey, plus the access code and the
        // title.
        assertTrue(body, body.contains(Host.server().baseUrl() + "/link?") && body.contains(key) && body.contains("CAP13") && body.contains("Cap Party"));
    }

    @Test
    public void pickedPhotoUploadsInBackgroundAndShowsInFeed() throws Exception {
        // One photo in the camera roll; its file length is compared with the upload at the end.
        File photo = photo("pick_one", 0x3366cc);
        AlbumMainActivity album = openAlbum("Pick Owner", "Beach Day", "BEACH13");
        find(root(album), AlbumNavBar.class).getChildAt(2).performClick();
        PublishCaptureActivity capture = (PublishCaptureActivity) open(album);
        PublishSelectImageActivity gallery = (PublishSelectImageActivity) open(capture);
        // Gallery cells load their images asynchronously, and the click goes to the cell's parent.
        Host.settle(() -> find(root(gallery), AsyncGalleryImage.class) != null, 20000);
        ((View) find(root(gallery), AsyncGalleryImage.class).getParent()).performClick();
        tap(gallery, "Upload");
        // The gallery finishes on Upload and hands the pick back to the capture screen, which then
        // opens the single-publish screen.
        close(gallery, capture);
        PublishSinglePublishActivity single = (PublishSinglePublishActivity) open(capture);
        find(root(single), EditText.class).setText("Sunset on the pier");
        publish(single, capture, album);
        // Done once the server holds the published media and the feed shows the caption with no
        // upload progress text.
        Host.settle(() -> media("Sunset on the pier") != null && media("Sunset on the pier").published
                && Host.text(album).contains("Sunset on the pier") && !Host.text(album).contains("Uploading..."), 30000);
        assertTrue(Host.text(album), Host.text(album).contains("Sunset on the pier") && !Host.text(album).contains("Uploading..."));
        Store.Media m = media("Sunset on the pier");
        synchronized (Host.server().store) {
            // The server's mobile part is exactly as long as the original file.
            assertEquals(photo.length(), Host.server().store.files.get(m.parts.get("mobile")).length);
        }
    }

    @Test
    public void publishesSeveralWithCaptionsRemovingOne() throws Exception {
        for (int i = 0; i < 3; i++) photo("multi_" + i, 0x405060 * (i + 1));
        AlbumMainActivity album = openAlbum("Multi Owner", "Multi Album", "MULTI13");
        PublishCaptureActivity[] capture = new PublishCaptureActivity[1];
        PublishSelectImageActivity gallery = openGallery(album, capture, 3);
        pick(gallery, 0, 1, 2);
        tap(gallery, "Upload");
        close(gallery, capture[0]);
        PublishMultiPublishActivity multi = (PublishMultiPublishActivity) open(capture[0]);
        // One album line per row, so 3 rows give 4 pieces.
        Host.settle(() -> Host.text(multi).split("Album: Multi Album", -1).length == 4, 5000);
        // Each row gets its own caption, Row 0 to Row 2.
        for (int i = 0; i < 3; i++) find(row(multi, PublishRecyclerView.class, i), EditText.class).setText("Row " + i);
        // The Icon in a row removes that row; 2 rows then remain, giving 3 pieces.
        find(row(multi, PublishRecyclerView.class, 2), Icon.class).performClick();
        Host.settle(() -> Host.text(multi).split("Album: Multi Album", -1).length == 3, 5000);
        publish(multi, capture[0], album);
        Host.settle(() -> media("Row 0") != null && media("Row 0").published && media("Row 1") != null && media("Row 1").published, 30000);
        assertTrue(media("Row 0").published && media("Row 1").published);
        // The removed row never reaches the server.
        assertEquals(null, media("Row 2"));
    }

    @Test
    public void discardEmptiesTheSession() throws Exception {
        camera();
        AlbumMainActivity album = openAlbum("Drop Owner", "Drop Party", "DROP13");
        PublishCaptureActivity capture = openCamera(album);
        tap(capture, "\u25c9");
        Host.settle(() -> shows(capture, "1"), 5000);
        // The photo is queued as soon as it is taken.
        assertEquals(1, queued(eventId));
        // Cancel asks before dropping the current media.
        tap(capture, "Cancel");
        assertTrue(Host.text(capture), ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.text(capture), button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Would you like to remove the current media from the upload?") != null);
        tapDialog("Remove");
        // Remove empties the session, and the screen goes back to its start, with Library shown
        // again and no count.
        assertEquals(0, queued(eventId));
        assertTrue(Host.text(capture), shows(capture, "Library") && !shows(capture, "1"));

        tap(capture, "\u25c9");
        Host.settle(() -> shows(capture, "1"), 5000);
        tap(capture, "Next");
        PublishSinglePublishActivity single = (PublishSinglePublishActivity) open(capture);
        // Cancel on the publish screen asks about publishing first; Go Back discards the media and
        // finishes the screen.
        tap(single, "Cancel");
        assertTrue(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Do you want to publish media first?") != null);
        tapDialog("Go Back");
        close(single, capture);
        // The session holds no uploads for the album afterwards, and the capture screen is back at
        // its start.
        assertEquals(0, queued(eventId));
        assertTrue(Host.text(capture), shows(capture, "Library"));
    }

    @Test
    public void cameraErrors() throws Exception {
        // The camera feature is declared but no camera info is added, so starting the camera fails
        // with a toast.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        AlbumMainActivity album = openAlbum("Err Owner", "Err Party", "ERR13");
        PublishCaptureActivity broken = openCamera(album);
        assertEquals("Unable to start your camera. Please ensure it is not in use by another application.", toast());
        // The failed capture screen finishes itself, which close asserts.
        close(broken, album);
        camera();
        PublishCaptureActivity capture = openCamera(album);
        // This glyph switches cameras; the wait is for camera id 1, the front one, to open.
        tap(capture, "\u21c4");
        Host.settle(() -> Shadows.shadowOf(find(root(capture), CameraPreview.class)).getFakeSurfaceHolder() != null && ShadowCamera.getLastOpenedCameraId() == 1, 5000);
        tap(capture, "Video");
        // Video mode is refused on the front camera, and the photo button stays.
        assertEquals("Video is not supported with front camera", toast());
        assertTrue(shows(capture, "\u25c9"));
    }

    @Test
    public void failedPartRetriesThenIsDropped() throws Exception {
        camera();
        AlbumMainActivity album = openAlbum("Retry Owner", "Retry Party", "RETRY13");
        // One busy PUT: the first part upload fails once and the retry succeeds.
        busyPuts(1);
        publishPhoto(album, "Second try");
        Host.settle(() -> media("Second try") != null && media("Second try").published, 30000);
        assertTrue(media("Second try").published);
        // The count fell to 0, so the single busy PUT was used.
        assertEquals(0, busyPuts(-1));
        // With 100 busy PUTs every try fails; the wait is until at least three tries have used
        // three of them.
        busyPuts(100);
        publishPhoto(album, "Never lands");
        Host.settle(() -> busyPuts(-1) <= 97, 20000);
        // Waiting on false only lets 5 seconds pass. The count is then read, and read again 3
        // seconds later, to check that the tries stopped.
        Host.settle(() -> false, 5000);
        int left = busyPuts(-1);
        Host.settle(() -> false, 3000);
        assertEquals(left, busyPuts(-1));
        // At most 5 PUTs were tried before the part was dropped; for example, 96 left means 4
        // tries.
        assertTrue("PUTs tried: " + (100 - left), left >= 95);
        assertTrue(!media("Never lands").published);
        // Back to zero so the server's count cannot affect later requests.
        busyPuts(0);
    }

    @Test
    public void mediaSharedFromAnotherAppOpensTheAlbum() throws Exception {
        String[] me = Host.account("Share Owner", "share.owner@example.com", "secret1");
        Host.signIn(me, Host.album(me, "Share Party", "SHARE13"));
        Uri photo = Uri.fromFile(photo("shared", 0x808080));
        // A single share, a multiple share with the same photo twice, and a plain view of that
        // photo.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(photo, photo)));
        Intent view = new Intent(Intent.ACTION_VIEW, photo);
        for (Intent shared : new Intent[]{send, many, view}) {
            Activity splash = launch(BaseActivity.class, shared);
            Host.settle(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30000);
            // Each shared intent must lead the launch screen to the album feed; the intent's
            // action serves as the failure message.
            assertEquals(shared.getAction(), AlbumMainActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void recordedVideoTrimmedWithThumbnailPublishes() throws Exception {
        camera();
        AlbumMainActivity album = openAlbum("Clip Owner", "Clip Party", "CLIP13");
        PublishCaptureActivity capture = openCamera(album);
        // In video mode, the mode button reads Photo.
        tap(capture, "Video");
        assertTrue(Host.text(capture), shows(capture, "Photo"));
        // The record glyph is tapped twice, to start and then stop, which leaves one clip counted.
        tap(capture, "\u25cf");
        tap(capture, "\u25cf");
        assertTrue(Host.text(capture), shows(capture, "1"));
        // The clip is 75 seconds long, over the 60 seconds the trim screen accepts.
        File clip = recorded(capture, 75000);
        tap(capture, "Next");
        PublishSinglePublishActivity single = (PublishSinglePublishActivity) open(capture);
        // flMediaContainer is a private field; exactly one child means one player.
        assertEquals("one video player on the publish screen", 1, Host.<android.widget.FrameLayout>field(single, "flMediaContainer").getChildCount());

        tap(single, "Select Thumbnail");
        PublishVideoFrameActivity frame = (PublishVideoFrameActivity) open(single);
        SeekBar seek = find(root(frame), SeekBar.class);
        // The seek bar spans the clip in milliseconds, so its max must reach 75000.
        Host.settle(() -> seek.getMax() == 75000, 5000);
        // 12400 ms is shown as 12 and saved as 12 whole seconds, the thumbSeconds checked later.
        seek.setProgress(12400);
        // setProgress alone does not finish a touch, so the listener is called as if the touch
        // ended.
        Shadows.shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(Host.text(frame), shows(frame, "12"));
        tap(frame, "Save");
        close(frame, single);

        tap(single, "Trim Video");
        PublishTrimVideoActivity trim = (PublishTrimVideoActivity) open(single);
        // Waiting on false only lets a second pass.
        Host.settle(() -> false, 1000);
        // Dragging the right-hand handle to the very end keeps the whole 75 seconds, so Next is
        // refused.
        drag(trim, 0.99f, 1f);
        tap(trim, "Next");
        assertEquals("Please trim your video to a maximum length of 60 seconds. ", toast());
        // Dragging the end to the middle cuts the clip to about 37.5 seconds, under the limit.
        drag(trim, 0.99f, 0.5f);
        // A pause and resume must leave the start handle at 0.
        screens.get(trim).pause().resume();
        assertEquals("the screen going away and back keeps the trim start", 0, find(root(trim), VideoTrimFrame.class).getStartPosition());
        tap(trim, "Next");
        Host.settle(trim::isFinishing, 10000);
        close(trim, single);

        find(root(single), EditText.class).setText("Clip of the day");
        // initializedButNotUploaded is read by reflection; once the video lands, its count must be
        // back to its value before publishing.
        java.util.concurrent.atomic.AtomicInteger uploading = ReflectionHelpers.getStaticField(UploadService.class, "initializedButNotUploaded");
        int before = uploading.get();
        publish(single, capture, album);
        Host.settle(() -> media("Clip of the day") != null && media("Clip of the day").published, 30000);
        Store.Media m = media("Clip of the day");
        assertTrue(m != null && m.published);
        assertEquals("a finished video no longer counts as uploading", before, uploading.get());
        assertEquals(2, m.mediaType);
        assertEquals(12, m.thumbSeconds);
        synchronized (Host.server().store) {
            // The server's video part is the 3000 bytes of the extractor track, not the 4096-byte
            // clip file, which stays unchanged on disk.
            assertEquals(3000, Host.server().store.files.get(m.parts.get("video")).length);
        }
        assertEquals(4096, clip.length());
    }

    @Test
    public void filtersPaintsAndRotatesAPhoto() throws Exception {
        // Colour 0x3366cc has red 0x33 = 51 and blue 0xcc = 204.
        photo("to_filter", 0x3366cc);
        AlbumMainActivity album = openAlbum("Filter Owner", "Filter Party", "FILTER13");
        PublishCaptureActivity[] capture = new PublishCaptureActivity[1];
        PublishSelectImageActivity gallery = openGallery(album, capture, 1);
        pick(gallery, 0);
        tap(gallery, "Upload");
        close(gallery, capture[0]);
        PublishSinglePublishActivity single = (PublishSinglePublishActivity) open(capture[0]);
        hidden(root(single), "Filter").performClick();
        PublishFilterImageActivity filter = (PublishFilterImageActivity) open(single);
        FilterImageSurface surface = find(root(filter), FilterImageSurface.class);
        Screen screen = new Screen();
        // The test plays the system's part: surfaceCreated, then a 100 by 100 size, and only then
        // the latch, so lockCanvas can return.
        surface.surfaceCreated(screen);
        surface.surfaceChanged(screen, 0, 100, 100);
        screen.sized.countDown();
        // Waits until a frame has painted the pixel at (10,10) with a non-zero value.
        Host.settle(() -> screen.frame.getPixel(10, 10) != 0, 5000);
        int photo = screen.frame.getPixel(10, 10);
        // Blue must beat red by more than 100, which 204 against 51 does with room for JPEG drift.
        assertTrue(Integer.toHexString(photo), Color.blue(photo) > Color.red(photo) + 100);

        tap(filter, "Filters");
        tap(filter, "Grey");
        // Grey draws the photo through a ColorMatrixColorFilter, as the canvas record shows.
        assertTrue(screen.drawn(), screen.drawn().contains("to_filter.jpg with ColorMatrixColorFilter"));
        // Back is tapped on each try until the Rotate tool shows.
        Host.settle(() -> { tap(filter, "Back"); return shows(filter, "Rotate"); }, 10000);

        tap(filter, "Rotate");
        // Rotate redraws the 64 by 48 photo with a 90-degree post-rotation.
        assertTrue(screen.drawn(), screen.drawn().contains("to_filter.jpg at (0,0) with width 64 and height 48 using matrix Matrix[pre=[], set={}, post=[rotate 90.0]]"));

        tap(filter, "Paint");
        long t = SystemClock.uptimeMillis();
        // A stroke from (2,20) to (40,20) in surface coordinates.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 40, 20, 0));
        // The stroke is drawn during the move, before the finger lifts.
        assertTrue("the stroke shows while the finger moves", screen.drawn().contains("Path ["));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 20, 0));
        // After the lift, the frame draws the photo and then the path with its two points.
        assertTrue(screen.drawn(), screen.drawn().contains("to_filter.jpg\nPath [Point(2.0,20.0,MOVE_TO), Point(40.0,20.0,LINE_TO)]"));
        // The paint options view and the colour dialog's save button are private fields, clicked
        // directly.
        Host.<View>field(filter, "flPaintOptions").performClick();
        Host.<View>field(Host.field(filter, "colorDialog"), "tvSaveColor").performClick();
        assertTrue("a new paint colour draws the stroke again", screen.drawn().contains("Path ["));

        View options = find(root(filter), FilterOptionsView.class);
        // Brightness opens a slider that starts at 50.
        tap(filter, "Brightness");
        SeekBar level = find(root(filter), SeekBar.class);
        assertEquals(50, level.getProgress());
        level.setProgress(75);
        // The listener is told of a user change to 75, as a drag would report it.
        Shadows.shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, 75, true);
        // iconExitSlider closes the slider; reopening Brightness must show 75 again.
        Host.<View>field(options, "iconExitSlider").performClick();
        tap(filter, "Brightness");
        assertEquals("the slider opens again where it was left", 75, level.getProgress());
    }

    @Test
    public void facebookCaptureHandsThePhotoToTheUploadService() throws Exception {
        camera();
        AlbumMainActivity album = openAlbum("Fb Owner", "Fb Party", "FB15");
        // Launched directly rather than through open, so the album screen is not paused or
        // stopped.
        FacebookCaptureActivity capture = launch(FacebookCaptureActivity.class, new Intent(album, FacebookCaptureActivity.class));
        surface(capture);
        tap(capture, "\u25c9");
        Host.settle(() -> shows(capture, "1"), 5000);
        // The photo is queued right away.
        assertEquals(1, queued(eventId));
        tap(capture, "Next");
        // Next asks for the upload service, which has to run before the screen finishes.
        runService();
        Host.settle(capture::isFinishing, 30000);
        // The screen finishes with result code 10000001 and passes the upload session id as
        // tag_upload_session_id; -1 here would mean the extra is missing.
        assertEquals(10000001, Shadows.shadowOf(capture).getResultCode());
        long session = Shadows.shadowOf(capture).getResultIntent().getLongExtra("tag_upload_session_id", -1);
        // The service has taken that session.
        assertTrue(UploadService.isSessionHandled(session));
        Host.settle(() -> published(eventId), 30000);
        assertTrue(published(eventId));
    }
}

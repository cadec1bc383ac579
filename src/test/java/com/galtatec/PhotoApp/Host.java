package com.galtatec.PhotoApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import photoapp.server.LocalServer;

/**
 * The host's part that a device gives the app, shared by the tests and the start class: the local server and the
 * photoapp.server setting, the application info a device fills in, launching an activity from an intent, running
 * the main looper and the app's background threads until a condition holds, and drawing a window to PNG.
 */
public final class Host {
    /**
     * One server for each class loader, and so for each Robolectric sandbox. It stays null until
     * server() first runs and is never stopped here.
     */
    private static LocalServer server;
    /** The screens the tests have started, kept to close them before the next test. */
    private static final java.util.List<ActivityController<?>> launched = new java.util.ArrayList<>();
    /** Ends a wait on the main looper that never goes idle, by failing from the looper itself. */
    private static final java.util.concurrent.ScheduledExecutorService watchdog = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        // A daemon thread, so a watchdog task still pending never keeps the test JVM from exiting.
        Thread t = new Thread(r, "settle watchdog");
        t.setDaemon(true);
        return t;
    });

    private Host() {
    }

    /** Starts the local server once per class loader and points the app at it. */
    public static synchronized LocalServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port; baseUrl() carries the one it chose.
                server = LocalServer.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        // each sandbox (class loader) has its own server, while the property is the JVM's
        System.setProperty("photoapp.server", server.baseUrl());
        return server;
    }

    /**
     * What a device sets before the app runs: the native library folder (Fresco's SoLoader reads it). The app's
     * session and cached user and album live in statics that outlive a test: they are cleared, as on a new install.
     */
    public static void prepareDevice() {
        // Runs first so that photoapp.server names this sandbox's server before anything in the
        // app builds a URL.
        server();
        // A new start has none of an earlier test's screens: they are closed before this test's session is put in place.
        closeAll();
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.nativeLibraryDir = info.dataDir;
        try {
            // The session is static and outlives a test: read it again from this test's empty preferences (a
            // setLogin here would store it in the background, where it could land after the test's own sign-in).
            java.lang.reflect.Field session = StaticData.class.getDeclaredField("SESSION");
            // SESSION is private in StaticData, so it is read through reflection.
            session.setAccessible(true);
            com.galtatec.PhotoApp.Common.Util.PrefUtil.readInSession(RuntimeEnvironment.getApplication(),
                    (com.galtatec.PhotoApp.Common.Models.UserSession) session.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The cached user and album are cleared after the session is read again, so nothing of an
        // earlier test's sign-in is left.
        StaticData.userData().clearUser();
        StaticData.eventData().clearEvent();
        // no Android native libraries here: Fresco takes its Java memory and decoders, with the app's own cache settings
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app, com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(app)
                .setBitmapMemoryCacheParamsSupplier(new com.galtatec.PhotoApp.Common.Util.FrescoMemCacheSupplier((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)))
                .experiment().setNativeCodeDisabled(true).build());
    }

    /** Closes (destroys) every screen the tests have started, as a device does to an app's task it ends. */
    public static void closeAll() {
        // A feed still on its first load (user, then album) ends it first: its last step re-reads the album, so it must
        // land while the earlier test's session is in place, not after this test has cleared it.
        for (ActivityController<?> c : launched) {
            // Only the album screen has this first load; every other screen is closed without
            // waiting.
            if (!(c.get() instanceof com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity)) continue;
            java.util.concurrent.atomic.AtomicBoolean created = field(c.get(), "isCreated");
            android.app.Dialog spinner = field(c.get(), "loadingSpinner");
            // The wait runs only while the load is under way (not created, spinner up). If settle
            // times out after 20 s, the screens are closed anyway.
            if (!created.get() && spinner.isShowing()) settle(() -> created.get() || !spinner.isShowing(), 20000);
        }
        // The closes come after all waits, so no album screen is waited on after another screen is
        // already destroyed.
        for (ActivityController<?> c : launched) c.close();
        // Cleared so a later closeAll does not close these controllers a second time.
        launched.clear();
        // what those screens started on the way belongs to the earlier test
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts the activity as Android would for this intent (create, start, resume, visible). */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so a screen whose setup fails or times out is still closed by the
        // next closeAll.
        launched.add(c);
        // Setup drives create, start, resume and visible on the main looper. The bound turns a
        // looper that never goes idle into a failure with a message instead of a hang.
        bounded(c::setup, 60000);
        return c.get();
    }

    /** Runs the main looper (advancing its clock) and lets background threads work until the condition holds. */
    public static boolean settle(BooleanSupplier done, long realMillis) {
        // The deadline is wall-clock time, not the looper's clock, which idleFor moves ahead by
        // 100 ms each round.
        long end = System.currentTimeMillis() + realMillis;
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] met = new boolean[1];
        bounded(() -> {
            while (true) {
                // Each round advances the looper's clock 100 ms and runs what falls due. Delayed
                // posts (for example a 5000 ms one) fire after about 50 rounds without waiting 5 s
                // of real time.
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The condition is checked at least once, even when realMillis is 0 or already
                // past.
                if ((met[0] = done.getAsBoolean()) || System.currentTimeMillis() > end) return;
                try {
                    // The 10 ms real sleep gives the app's background threads time to finish and
                    // post back to the looper.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait; the result is the last check of the condition.
                    return;
                }
            }
        }, realMillis + 30000);
        // Both a met condition and a timeout return; the caller decides whether false is a
        // failure.
        return met[0];
    }

    /** Runs the step on the main looper, failing with a message if the looper is still busy after the given time. */
    private static void bounded(Runnable step, long realMillis) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        Runnable fail = () -> {
            throw new AssertionError("the main looper did not go idle within " + realMillis + " ms");
        };
        // After realMillis the watchdog posts fail to the main looper. The AssertionError is
        // thrown on the looper thread, inside the idleFor or setup that is still running, and that
        // ends the step.
        java.util.concurrent.ScheduledFuture<?> dog = watchdog.schedule(() -> main.post(fail), realMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        try {
            step.run();
        } finally {
            // The watchdog is cancelled if it has not fired yet.
            dog.cancel(false);
            // If fail was already posted but has not run, it is removed here. Otherwise it would
            // throw during a later, unrelated step.
            main.removeCallbacks(fail);
        }
    }

    /** The activity the app has started most recently, created and resumed as Android would. */
    public static Activity follow(Activity from) {
        // A start made through the activity is looked for first, then one made through the
        // application context (a broadcast receiver, a TaskStack start).
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started or the intent is implicit (no component), like a market:
        // URI.
        if (next == null || next.getComponent() == null) return null;
        try {
            // An intent whose class is not an Activity fails later, in buildActivity.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window to a PNG file. */
    public static File shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        // Before layout the width and height are 0, and createBitmap rejects 0, so the bitmap is
        // at least 1×1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory; a name used again overwrites its file.
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /** Seeds the server through its own API, as the app would: a form POST of key/value pairs to a path. */
    public static JsonObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // keyValues alternate key, value. An odd count throws ArrayIndexOutOfBoundsException.
            // Only values are URL-encoded: ("q","a b") gives "q=a+b".
            for (int i = 0; i < keyValues.length; i += 2) {
                if (body.length() > 0) body.append('&');
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            // getInputStream throws IOException for an HTTP status of 400 or more, and this method
            // rethrows it as UncheckedIOException.
            try (InputStream in = c.getInputStream()) {
                // The reply must be a JSON object; an array or an empty body fails here.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Creates an account on the server; returns {user id, oauth token}. */
    public static String[] account(String fullName, String email, String password) {
        JsonObject r = post("/api/user/add", "full_name", fullName, "email", email, "password", password, "client_id", "photo_android");
        return new String[]{r.get("user_id").getAsString(), r.get("oauth_token").getAsString()};
    }

    /** Creates an album owned by the account, dated today as the app sends it when the date does not apply; returns its event id. */
    public static String album(String[] account, String title, String accessCode) {
        // "Today" is the date in the test JVM's default time zone.
        JsonObject r = post("/api/event/create", "title", title, "type", "Party", "accessCode", accessCode,
                "eventDate", java.time.LocalDate.now().toString(), "eventDateApplies", "false", "oauth_token", account[1], "user_id", account[0], "client_id", "photo_android");
        return r.get("event_id").getAsString();
    }

    /** Signs the app in as the account, as a finished log-in leaves it (and opens the album, if one is given). */
    public static void signIn(String[] account, String eventId) {
        StaticData.setLogin(RuntimeEnvironment.getApplication(), account[0], account[1]);
        // With eventId null, no album is set and the wait below checks only the user id.
        if (eventId != null) StaticData.setEventID(RuntimeEnvironment.getApplication(), eventId);
        // The app stores the session in the background; a launch reads it from there.
        android.content.SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("pref_file_auth", 0);
        // The stored preferences are polled for 10 s; the launch that follows reads the session
        // only from there.
        if (!settle(() -> account[0].equals(stored.getString("user_id", null))
                && (eventId == null || eventId.equals(stored.getString("event_id", null))), 10000))
            throw new AssertionError("the session of " + account[0] + " was not stored");
    }

    /** All the text the activity's window shows, joined by new lines (what a user reads on the screen). */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** All the visible text under a view (a dialog's window, a list row). */
    public static String text(View root) {
        StringBuilder b = new StringBuilder();
        collect(root, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A hidden view (INVISIBLE or GONE) is skipped together with everything under it.
        if (v.getVisibility() != View.VISIBLE) return;
        // TextView subclasses (buttons, edit fields) count too. Text comes in depth-first order,
        // one line per view, including empty texts.
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    /** A field of a screen or view (most of the app's views are built in code and kept only in fields). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // The search starts at the runtime class and goes up, so private fields of superclasses
        // are found. A field in a subclass hides one with the same name further up.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked: a wrong T shows up as a ClassCastException where the
                // caller uses the result.
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    /** What the device's content provider holds at this URI (e.g. contacts' e-mails, the gallery's images): one map of column values a row. */
    @SafeVarargs
    public static void provide(android.net.Uri uri, java.util.Map<String, ?>... rows) {
        // The provider is registered under the URI's authority. It answers only the exact URI
        // given; any other URI under that authority gets an empty cursor.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new Rows(uri, rows));
    }

    private static final class Rows extends android.content.ContentProvider {
        private final android.net.Uri uri;
        private final java.util.Map<String, ?>[] rows;

        Rows(android.net.Uri uri, java.util.Map<String, ?>[] rows) {
            this.uri = uri;
            this.rows = rows;
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] projection, String selection, String[] args, String order) {
            // The projection must not be null; callers here always name their columns.
            String[] columns = new String[projection.length]; // as SQLite names them ("DISTINCT x" is column x)
            // For example "DISTINCT bucket_id" becomes column "bucket_id".
            for (int i = 0; i < projection.length; i++) columns[i] = projection[i].replace("DISTINCT ", "");
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            if (u.equals(uri))
                for (java.util.Map<String, ?> row : rows) {
                    Object[] values = new Object[columns.length];
                    // A column a row's map does not hold is null in that row.
                    for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                    c.addRow(values);
                }
            return c;
        }

        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * What a device does for TaskStackBuilder.startActivities: starts the stack's activities from its source context
     * (Robolectric leaves startActivitiesAsUser unrecorded). Tests that follow such a start use @Config(shadows=...).
     */
    @org.robolectric.annotation.Implements(android.app.TaskStackBuilder.class)
    public static class TaskStack {
        @org.robolectric.annotation.RealObject
        private android.app.TaskStackBuilder real;

        @org.robolectric.annotation.Implementation
        protected void startActivities(android.os.Bundle options) {
            // mSourceContext is a hidden field of TaskStackBuilder, so it is read through
            // ReflectionHelpers.
            android.content.Context from = org.robolectric.util.ReflectionHelpers.getField(real, "mSourceContext");
            from.startActivities(real.getIntents(), options);
        }
    }

    /** The colour every photo posted by {@link #photo} is filled with. */
    public static final int PHOTO_COLOR = 0x3366CC;

    /** Posts a photo to the album as the account would: upload-init, then the PNG PUT to the S3 stand-in; returns its media id. */
    public static String photo(String[] account, String eventId, String caption) {
        try {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // Every pixel is PHOTO_COLOR. TYPE_INT_RGB ignores the top byte, so the colour is
            // fully opaque.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, PHOTO_COLOR);
            javax.imageio.ImageIO.write(img, "png", png);
            // file_size is the PNG's byte count, the same bytes the PUT below sends.
            JsonObject r = post("/api/media/upload_init", "oauth_token", account[1], "user_id", account[0], "event_id", eventId, "media_type", "1",
                    "media_format", "mobile", "mime_type", "image/png", "file_size", String.valueOf(png.size()), "rotation", "0", "caption", caption, "client_id", "photo_android");
            // The bucket and key come from upload_init's reply; the upload goes to
            // /s3/<bucket>/<key>.
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/s3/" + r.get("S3_upload_bucket").getAsString() + "/"
                    + r.get("S3_upload_key").getAsString()).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.getOutputStream().write(png.toByteArray());
            // Reading the response is what completes the PUT, and it throws IOException on an
            // error status.
            c.getInputStream().close();
            // The media id is under "result", unlike the top-level ids of user/add and
            // event/create.
            return r.getAsJsonObject("result").get("media_id").getAsString();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The account joins the album with its access code, as a guest. */
    public static void join(String[] account, String accessCode) {
        post("/api/user/join_event", "access_code", accessCode, "oauth_token", account[1], "user_id", account[0], "client_id", "photo_android");
    }
}

/*
 * Shows a start-up screen, prepares the app's libraries and session, decides which screen the user
 * should land on, and opens it once a minimum display time has passed. onCreate sets the layout
 * and image caches, then starts a task that polls finishSplash and the delay before handing off to
 * the UI. onStart schedules create() once; create() sets up tracking, ToolKit and StaticData,
 * checks the version and starts Branch, whose result flows into create2. create2 turns deep-link
 * params into a pending notification and dispatches on the intent action; in this class every path
 * ends in defaultLaunch. defaultLaunch prunes that notification against the session status and
 * picks the album, event-switch or welcome screen by storing nextIntent and setting finishSplash,
 * which the waiting task reads.
 */
package com.galtatec.PhotoApp.Common.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Debug.PhotoUncaughtExceptionHandler;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Device.AppInfoServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.Models.Device.V1.Device;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.Models.UserSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.FrescoMemCacheSupplier;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchSwitchEventActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchWelcomeActivity;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.google.ads.conversiontracking.R;
import com.koushikdutta.ion.Ion;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Subclasses can reroute by overriding viewLaunch, shareLaunch or shareMultiLaunch, or by setting
 * taskStackBuilder or nextIntent before finishSplash becomes true.
 */
public class BaseActivity extends Activity {
    /**
     * Null until create() runs, which happens at least 20 ms after the first onStart.
     */
    protected ToolKit toolKit;
    /**
     * Set once the destination is chosen, or once the version is known to be unsupported. The wait
     * loop in onCreate does not leave until this is true, unless the splash is finishing.
     */
    protected final AtomicBoolean finishSplash = new AtomicBoolean(false);
    /**
     * Written by the launchTo methods on whatever thread runs create(), and read in the UI step of
     * onCreate's task; null there means the welcome screen is used.
     */
    protected Intent nextIntent = null;
    /**
     * Nothing in this class assigns it; when non-null it takes precedence over nextIntent and
     * starts its whole stack instead.
     */
    protected TaskStackBuilder taskStackBuilder = null;
    /**
     * Guards create() so it is scheduled on the first onStart only, not on every return to the
     * foreground.
     */
    protected final AtomicBoolean hasCreated = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.setEnabled(false);
        long start = System.nanoTime();
        setContentView(R.layout.common_signin_btn_dark_text_pressed);
        long contentViewSet = System.nanoTime();
        Fabric.with(this, new Crashlytics());
        long fabricInited = System.nanoTime();
        Run.prepare();
        long runPrepared = System.nanoTime();
        FacebookManager.create_manager(this);
        // The check keeps a re-created start activity from initialising Fresco a second time in
        // the same process.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getApplicationContext(), ImagePipelineConfig.newBuilder(getApplicationContext())
                    .setBitmapMemoryCacheParamsSupplier(new FrescoMemCacheSupplier((ActivityManager) getSystemService(ACTIVITY_SERVICE))).build());
        }
        long facebookCreated = System.nanoTime();
        final long startTime = TimeUtil.now();
        // No wait when the launch carries a pending notification, so the user reaches it at once;
        // otherwise the screen stays for at least 3000 ms.
        final int delayTime = (getIntent() != null
                && getIntent().hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE)) ? 0 : 3000;
        Run.now(new Runnable() {
            @Override
            public void run() {
                // Exits when both conditions hold: at least delayTime ms have passed and
                // finishSplash is true. For example, with delayTime 3000 and routing done at 1200
                // ms, the loop exits at about 3000 ms, polling every 100 ms. A splash the user
                // has left stops waiting and opens nothing.
                while (!isFinishing() && (TimeUtil.now() - startTime < delayTime || !finishSplash.get())) {
                    Run.sleep(100);
                }
                // The loop also ends when the activity is finishing, so this separates a user who
                // left from a completed wait.
                if (isFinishing()) {
                    return;
                }
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        // Read again here, not taken from create(), because the server check in
                        // create() may have marked the version supported after startup.
                        if (!StaticData.appData().versionSupported()) {
                            //Present a toast in the center of the screen
                            Toast toast = Toast.makeText(BaseActivity.this, "This version of PhotoApp is no longer supported. Please update!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // The store page is tried through the market scheme first;
                            // startActivity throws if no app handles that scheme, which drops to
                            // the web address below.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                i.setData(Uri.parse("market://details?id=com.galtatec.PhotoApp"));
                                startActivity(i);
                            } catch (Exception e) {
                                Log.printStackTrace(e);
                                // Market app is not present on device, so open browser
                                try {
                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galtatec.PhotoApp"));
                                    startActivity(i);
                                } catch (Exception e1) {
                                    Log.printStackTrace(e1);
                                    // The device can't even open a web browser?
                                }
                            }
                        } else {
                            // Without a stack or a chosen intent, the welcome screen is the
                            // fallback, with flags that make it the root of a new task.
                            if (taskStackBuilder != null) {
                                taskStackBuilder.startActivities();
                            } else {
                                if (nextIntent == null) {
                                    nextIntent = new Intent(getApplicationContext(), LaunchWelcomeActivity.class);
                                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                startActivity(nextIntent);
                                overridePendingTransition(R.anim.common_google_play_services_unsupported_text,
                                        R.anim.auth_client_needs_enabling_title);
                            }
                        }
                        // In both branches the start activity is finished only after the next
                        // screen or store page has been requested, so it is not torn down before
                        // that start is under way.
                        Run.uiLater(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 700);
                    }
                });
            }
        });
        long runnableStarted = System.nanoTime();
        // Each interval divides a nanosecond difference by 1,000,000 to get milliseconds, e.g.
        // 2,500,000 ns prints as 2.5ms.
        Log.d("Photo.Debug.StartUp", "Setting content view: " + (contentViewSet - start) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "Starting Fabric: " + (fabricInited - contentViewSet) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "Preparing Run: " + (runPrepared - fabricInited) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "Creating Facebook: " + (facebookCreated - runPrepared) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "Starting Runnable: " + (runnableStarted - facebookCreated) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "OnCreate Total: " + (runnableStarted - start) / 1000000.0f + "ms");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // compareAndSet makes this branch run at most once per activity instance even if onStart
        // is called again before create() runs.
        if (hasCreated.compareAndSet(false, true)) {
            // Only call create once
            Run.later(new Runnable() {
                @Override
                public void run() {
                    create();
                }
            }, 20, TimeUnit.MILLISECONDS);
        }
    }

    protected void create() {
        // The previous default handler is passed to the new one, so it can still be reached after
        // the replacement.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new PhotoUncaughtExceptionHandler(getApplicationContext(), previousHandler));

        // Each tracking step has its own try, so a failure in one library neither skips the others
        // nor stops startup.
        try {
            AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
            AppsFlyerLib.sendTracking(getApplicationContext());
            AppsFlyerLib.setCurrencyCode("USD");
            AppsFlyerLib.setUseHTTPFalback(true);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }

        try {
            AppsFlyerProperties.getInstance().disableLogOutput(true);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }

        try {
            StaticData.appData().setAppsFlyerId(AppsFlyerLib.getAppsFlyerUID(BaseActivity.this));
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }


        long start = System.nanoTime();
        toolKit = new ToolKit(BaseActivity.this);
        long toolkitCreated = System.nanoTime();
        // StaticData must be initialised with the ToolKit before appData() is read on the next
        // line.
        StaticData.initApp(toolKit);
        long appInitialized = System.nanoTime();
        // Read once here; push registration happens only for a supported version, and the same
        // value decides whether the server check below runs.
        boolean appSupported = StaticData.appData().versionSupported();
        if (appSupported) {
            PushNotesRegister.addDevice(toolKit, getApplicationContext());
        }
        long generatedUDID = System.nanoTime();
        long statusChecked = System.nanoTime();
        Log.d("Photo.Debug.StartUp", "Creating ToolKit: " + (toolkitCreated - start) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "StaticData initApp: " + (appInitialized - toolkitCreated) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "Generating UDID: " + (generatedUDID - appInitialized) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "StaticData checkStatus: " + (statusChecked - generatedUDID) / 1000000.0f + "ms");
        Log.d("Photo.Debug.StartUp", "Total before intent: " + (statusChecked - start) / 1000000.0f + "ms");
        try {
            //Limit Ion's bitmap and disk caches
            Ion ion = Ion.getDefault(BaseActivity.this);
            // Half the heap ratio for the bitmap cache, failed loads cached for 1000 ms, and a
            // disk cache of 1024 * 1024 * 200 = 209,715,200 bytes.
            ion.getBitmapCache().setHeapRatio(.5);
            ion.getBitmapCache().setErrorCacheDuration(1000L);
            ion.getCache().setMaxSize(1024 * 1024 * 200); // 200 MB
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        // A version not marked supported gets one chance: a status code of 0 from the app-info
        // call marks it supported and startup continues.
        if (!appSupported) {
            //1. check server to see if we are supported, if so then mark this version as supported.
            try {
                Device placeholder_device = new Device(null, null);
                AppInfoServerCall serverCall = new AppInfoServerCall(placeholder_device);
                JSONFactoryV2.makeCall(serverCall);
                if (serverCall.getStatusCode() == 0) {
                    StaticData.appData().setCurrentVersionSupported(this, true);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            // No destination is chosen on this path; finishSplash alone releases the waiting loop,
            // whose UI step then shows the update toast and opens the store.
            if (!StaticData.appData().versionSupported()) {
                finishSplash.set(true);
                return;
            }
        }

        // The launching intent's data is passed to Branch so a deep link that opened the app can
        // be matched to its referral.
        Uri branchReferrer;
        Intent intent = getIntent();
        if (intent != null)
            branchReferrer = intent.getData();
        else
            branchReferrer = null;

        Log.v("Photo.Debug.Branch", "initializing branch");

        Branch branch = Branch.getInstance();
        // When initSession returns true, routing waits for this listener; when it returns false,
        // create2 is called below with no params, so a destination is still chosen.
        boolean canHandle = branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                create2(referringParams);

                // On success error may be null; the exception from toString is swallowed, so only
                // real errors are logged.
                try {
                    String ref_text = "BranchError: ";
                    ref_text += error.toString();
                    Log.v("Photo.Debug.Branch", ref_text);
                } catch (Exception ex) {
                }
            }
        }, branchReferrer, BaseActivity.this);
        Log.v("Photo.Debug.Branch", "initializing branch canHandle: " + canHandle);
        if (!canHandle) {
            create2(null);
        }
    }

    protected void create2(final JSONObject referringParams) {
        // The session status is read once and passed to every launch method, so all routing in
        // this call sees the same status.
        final UserSession.Status status = StaticData.checkStatus(BaseActivity.this);
        Intent intent = getIntent();
        if (referringParams != null) {
            try {
                Log.v("Photo.Debug.Branch", "referringParams: " + referringParams.toString(2));
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
            // Only links whose params hold a mobile_params object with both go_to and event_urlkey
            // set change the intent.
            JSONObject mobile_params = referringParams.optJSONObject("mobile_params");
            if (mobile_params != null) {
                String event_urlkey = mobile_params.optString("event_urlkey", null);
                String go_to = mobile_params.optString("go_to", null);
                if (StringUtil.areGoodStrings(go_to, event_urlkey)) {
                    try {
                        // Matching ignores case, e.g. "album" becomes ALBUM; an unknown value
                        // throws inside valueOf, which the catch below absorbs, leaving the intent
                        // unchanged.
                        NotificationType type = NotificationType.valueOf(go_to.toUpperCase(Locale.US));
                        switch (type) {
                            case JOIN_EVENT: //fall through
                            case ALBUM: //fall through
                            case MAIN: {
                                // All three accepted go_to values produce the same JOIN_EVENT
                                // session, keyed by the link's event URL key.
                                PendingNotificationSession pendingNotificationSession = new PendingNotificationSession();
                                pendingNotificationSession.notificationType = NotificationType.JOIN_EVENT;
                                pendingNotificationSession.event_urlkey = event_urlkey;
                                // With no launching intent, a MAIN intent is made so the session
                                // has somewhere to live and the dispatch below reaches
                                // defaultLaunch.
                                if (intent == null) {
                                    intent = new Intent();
                                    intent.setAction(Intent.ACTION_MAIN);
                                }
                                pendingNotificationSession.fillIntent(intent);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        //ignore, unsupported go_to value
                    }
                }
            }
        } else {
            Log.v("Photo.Debug.Branch", "referringParams is null");
        }
        if (intent == null) {
            defaultLaunch(status, null);
        } else {
            String action = intent.getAction();

            // A null action cannot be used as a switch key, which is why it is handled before the
            // switch.
            if (action == null) {
                //no action, fall back to the default launch
                defaultLaunch(status, intent);
            } else
                switch (action) {
                    case Intent.ACTION_SEND_MULTIPLE:
                        shareMultiLaunch(status, intent);
                        break;
                    case Intent.ACTION_SEND:
                        shareLaunch(status, intent);
                        break;
                    case Intent.ACTION_MAIN:
                        defaultLaunch(status, intent);
                        break;
                    case Intent.ACTION_VIEW:
                        viewLaunch(status, intent);
                        break;
                    default:
                        defaultLaunch(status, intent);
                        break;
                }
        }
    }

    /**
     * Hook for ACTION_VIEW launches; here it routes like a normal start.
     */
    protected void viewLaunch(UserSession.Status status, Intent intent) {
        defaultLaunch(status, intent);
    }

    /**
     * Hook for ACTION_SEND_MULTIPLE launches; here it routes like a normal start.
     */
    protected void shareMultiLaunch(UserSession.Status status, Intent intent) {
        defaultLaunch(status, intent);
    }

    /**
     * Hook for ACTION_SEND launches; here it routes like a normal start.
     */
    protected void shareLaunch(UserSession.Status status, Intent intent) {
        defaultLaunch(status, intent);
    }

    /**
     * Filters any pending notification against the session status, may switch the stored event,
     * then picks the destination by status; the filter's failures are logged and never stop the
     * launch.
     */
    protected void defaultLaunch(UserSession.Status status, Intent intent) {
        //Drop a pending notification that doesn't fit the current session.
        Log.d("Photo.Debug.Branch", "defaultLaunch");
        if (intent != null) {
            try {
                PendingNotificationSession pendingNotificationSession = PendingNotificationSession.restoreFromIntent(intent);
                if (pendingNotificationSession != null) {
                    String event_userid = pendingNotificationSession.determineUserId();
                    String eventid = pendingNotificationSession.determineEventId();
                    String userid = StaticData.userID();
                    NotificationType notificationType = pendingNotificationSession.determineNotificationType();

                    // A notification whose type cannot be determined is dropped without looking at
                    // the status.
                    boolean removeNotification = notificationType == null;
                    if (!removeNotification) {
                        switch (status) {
                            // With an active event, a notification naming another user is dropped,
                            // e.g. user "u1" when "u2" is signed in; otherwise its event id, if
                            // any, becomes the current event.
                            case VALID_EVENT:
                                if (StringUtil.isGoodString(event_userid)) {
                                    //user id passed, so it has to match the current user
                                    if (!event_userid.equalsIgnoreCase(userid)) {
                                        //user id mismatch, this is an invalid session
                                        removeNotification = true;
                                    } else {
                                        if (StringUtil.isGoodString(eventid)) {
                                            //switch from valid event 1 to event 2 using notification
                                            StaticData.setEventID(this, eventid);
                                        }
                                    }
                                } else {
                                    //no user id passed, use the eventid if there is one
                                    if (StringUtil.isGoodString(eventid)) {
                                        //switch from valid event 1 to event 2 using notification
                                        StaticData.setEventID(this, eventid);
                                    }
                                }
                                break;
                            case LOGGED_IN:
                                // When the user is logged in without an event, the notification is
                                // kept only if it supplies an event id (or, naming no user, is a join
                                // by URL key, which the event switcher joins), and, when it names a
                                // user, only if that user is the current one.
                                if (StringUtil.isGoodString(event_userid)) {
                                    //user ids should match for logged in update, else if that event doesn't belong to us, mark to clear.
                                    if (event_userid.equalsIgnoreCase(userid)) {
                                        if (StringUtil.isGoodString(eventid)) {
                                            //set logged in -> valid_event using notification
                                            StaticData.setEventID(this, eventid);
                                        } else {
                                            //remove pending, user did not receive an event id
                                            removeNotification = true;
                                        }
                                    } else {
                                        //remove if its not your user id to prevent them from going somewhere
                                        removeNotification = true;
                                    }
                                } else {
                                    //no user id, then the eventid possibly
                                    if (StringUtil.isGoodString(eventid)) {
                                        //set logged in -> valid_event using notification
                                        StaticData.setEventID(this, eventid);
                                    } else if (notificationType != NotificationType.JOIN_EVENT) {
                                        removeNotification = true;
                                    }
                                }
                                break;
                            // Signed out or any other status: a notification carrying a user or
                            // event id survives only if it creates or joins an event, e.g. an
                            // ALBUM note with event id "e9" is dropped.
                            default:
                                //keep create or join event notifications, remove other ones carrying a user or event id
                                if (StringUtil.isGoodString(event_userid) || StringUtil.isGoodString(eventid)) {
                                    if (notificationType != NotificationType.CREATEEVENT && notificationType != NotificationType.JOIN_EVENT)
                                        removeNotification = true;
                                }
                                break;
                        }
                    }

                    // Removal acts on the activity's current intent; when that is the same object
                    // as intent, the launch method below finds no bundle to copy.
                    if (removeNotification) {
                        getIntent().removeExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE);
                    }
                }
            } catch (Exception e) {
                //ignore, corrupted notification.
                Log.printStackTrace(e);
            }
        }
        // VALID_EVENT opens the album, LOGGED_IN opens the event switcher, and every other status
        // opens the welcome screen.
        switch (status) {
            case VALID_EVENT:
                launchToAlbum(intent);
                break;
            case LOGGED_IN:
                launchToSwitch(intent);
                break;
            default:
                launchToWelcome(intent);
                break;
        }
    }

    /**
     * Each launch method builds nextIntent, copies the pending notification bundle onto it if
     * present, and sets finishSplash last. The atomic set publishes nextIntent to the waiting
     * loop, which reads it only after seeing true.
     */
    protected void launchToWelcome(Intent intent) {
        nextIntent = new Intent(getApplicationContext(), LaunchWelcomeActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (intent.hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE)) {
                nextIntent.putExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, intent.getBundleExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE));
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        finishSplash.set(true);
    }

    /**
     * Same steps as launchToWelcome, aimed at the event switcher for a user who is signed in
     * without an event.
     */
    protected void launchToSwitch(Intent intent) {
        nextIntent = new Intent(getApplicationContext(), LaunchSwitchEventActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            if (intent.hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE)) {
                nextIntent.putExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, intent.getBundleExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE));
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        finishSplash.set(true);
    }

    /**
     * Same steps as launchToWelcome, aimed at the album for a session with a valid event.
     */
    protected void launchToAlbum(Intent intent) {
        nextIntent = new Intent(getApplicationContext(), AlbumMainActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (intent.hasExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE)) {
                nextIntent.putExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, intent.getBundleExtra(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE));
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        finishSplash.set(true);
    }

    /**
     * Storing the new intent makes later getIntent() calls in create2 and defaultLaunch read the
     * newest launch data.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }
}

/*
 * Routes push-notification actions to the right screen. onReceive accepts only the HANDLE action,
 * wraps the extras in a GoToModel and offers it first to the static handlingActivity. If that
 * activity is absent, throws, or returns false, all activities are finished and BaseActivity is
 * started with the model inside a PendingNotificationSession. The handleNotification overloads
 * then use the session's notification type, the login status and whether an event switch is needed
 * to choose a path: handle in place, restart into BaseActivity or AlbumMainActivity, or fetch and
 * check the target event first. retrieveEvent and verifyEventAccess check the event;
 * checkJoinedEvent joins it for invited guests before setCurrentEvent stores it; gotTo opens the
 * per-type screen from AlbumMainActivity.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Notification.Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Activities.BaseActivity;
import com.galtatec.PhotoApp.Common.Debug.PhotoUncaughtExceptionHandler;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.User.JoinEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.Models.UserSession;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumEventEditActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumProfileEditActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumSingleMediaActivity;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumSwitchEventActivity;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.GuestListActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishCaptureActivity;
import com.google.ads.conversiontracking.R;

import java.util.Set;

public class GotoHandler extends BroadcastReceiver {
    /**
     * Process-wide activity that gets the first chance at each incoming goto; it stays as set
     * until setHandlingActivity replaces it, and while it is null every push falls through to the
     * BaseActivity restart.
     */
    protected static AbstractActivity handlingActivity = null;

    public static void setHandlingActivity(AbstractActivity activity) {
        handlingActivity = activity;
    }

    public static AbstractActivity getHandlingActivity() {
        return handlingActivity;
    }

    /**
     * Each missing input below ends handling with only a log line, so a malformed broadcast never
     * throws out of the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive Intent");

        if (context == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive context is null, returning");
            return;
        }

        if (intent == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive intent is null, returning");
            return;
        }

        Bundle intentExtras = intent.getExtras();
        if (intentExtras == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive intentExtras is null, returning");
            return;
        }

        Set<String> extraKeys = intentExtras.keySet();
        if (extraKeys == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive extraKeys is null, returning");
            return;
        }
        // Logs every extra as a string for debugging; the per-key try keeps a failing lookup from
        // aborting the loop or the routing that follows.
        for (String key : extraKeys) {
            try {
                Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive key: " + key);
                Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive value: " + intentExtras.getString(key));
            } catch (final Exception e) {
                Log.printStackTrace("Photo.Debug.Notifications.Routing", e);
            }
        }

        String intentAction = intent.getAction();
        // An action that fails StringUtil.isGoodString ends handling before the action comparison
        // is reached.
        if (!StringUtil.isGoodString(intentAction)) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive intentAction is null, returning");
            return;
        }
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive action: " + intentAction);

        // Only the "com.galtatec.PhotoApp.HANDLE" action is routed, compared case-insensitively.
        if (!"com.galtatec.PhotoApp.HANDLE".equalsIgnoreCase(intentAction)) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive intentAction is not ACTION_HANDLE, returning");
            return;
        }
        // The model is built from the whole extras bundle, so every key logged above is available
        // to the handlers.
        final GoToModel goToModel = new GoToModel(intentExtras);

        // A false return and a thrown exception are treated alike: both fall through to the
        // BaseActivity restart below, so a push is not silently dropped.
        try {
            if (handlingActivity != null) {
                boolean handled = handlingActivity.handlePushGoto(goToModel);
                if (handled) {
                    return;
                }
            }
        } catch (final Exception e) {
            Log.printStackTrace("Photo.Debug.Notifications.Routing", e);
        }

        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler onReceive not handled by handlingActivity, send to BaseActivity");
        final PendingNotificationSession notificationSession = new PendingNotificationSession();
        notificationSession.goToModel = goToModel;

        try {
            // Finishing every activity and then launching with CLEAR_TOP and NEW_TASK leaves
            // BaseActivity as the only screen; NEW_TASK is required because a receiver's context
            // is not an activity.
            PhotoUncaughtExceptionHandler.finishAllActivities();
            Intent pushIntent = new Intent(context.getApplicationContext(), BaseActivity.class);
            // fillIntent puts the pending session into the intent so the goto travels with the
            // launch.
            notificationSession.fillIntent(pushIntent);
            pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pushIntent);
        } catch (final Exception e) {
            Log.printStackTrace("Photo.Debug.Notifications.Routing", e);
        }
    }

    /**
     * Restarts the app into the given activity class with the session attached, on the UI thread
     * through Run.ui. The name log is wrapped in its own try so a failing lookup cannot stop the
     * launch, and the launch itself catches and logs any failure instead of throwing.
     */
    public static void handleNotification(final PendingNotificationSession session, final AbstractActivity context, final Class<?> cls) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification final PendingNotificationSession session, final Context context, final Class<?> cls");

        try {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification send intent to " + cls.getSimpleName());
        } catch (final Exception e) {}

        Run.ui(new Runnable() { public void run() {
            try {
                Intent intent = new Intent(context.getApplicationContext(), cls);
                session.fillIntent(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PhotoUncaughtExceptionHandler.finishAllActivities();
                context.startActivity(intent);
            } catch (final Exception e) {
                Log.printStackTrace("Photo.Debug.Notifications.Routing", e);
            }
        }});
    }

    /**
     * Decision order: validate input, build a GoToModel from the raw notification if needed,
     * determine the type, let the current activity handle it if it can, send logged-out users to
     * BaseActivity, check the target event when a switch is needed, and otherwise restart into
     * AlbumMainActivity.
     */
    public static void handleNotification(final PendingNotificationSession session, final AbstractActivity abstractActivity, final ToolKit toolKit) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification final PendingNotificationSession session, final AbstractActivity abstractActivity, final ToolKit toolKit");

        // A session needs at least one of notification or goToModel, since the model can be
        // rebuilt from the notification but not from nothing.
        if (session == null || (session.notification == null && session.goToModel == null) || abstractActivity == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession something is null, returning");
            return;
        }

        // Sessions built from a stored notification rather than by onReceive reach this point
        // without a model.
        if (session.goToModel == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession create GoToModel");
            session.goToModel = new GoToModel(session.notification);
        }

        if (session.notificationType == null) {
            session.determineNotificationType();
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession determineNotificationType");
        }

        // If the type still cannot be determined, nothing is shown and no restart happens.
        if (session.notificationType == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession notificationType is null");
            return;
        }

        // The current activity is asked with both the type and the event id, so it can decline
        // notifications for an event other than its own; accepting means no restart.
        if (abstractActivity.canHandleNotificationType(session.notificationType, session.determineEventId())) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession abstractActivity.canHandleNotificationType(session.notificationType)");
            abstractActivity.handlePendingNotificationSession(session);
            return;
        }

        UserSession.Status status = StaticData.checkStatus(abstractActivity);
        if (status == UserSession.Status.LOGGED_OUT) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession UserSession.Status is LOGGED_OUT, send to BaseActivity");
            handleNotification(session, abstractActivity, BaseActivity.class);
            return;
        }

        if (session.goToModel.needsSwitchEvent()) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession needsSwitchEvent");
            // A cached eventToSwitchTo is reused only when its user-access string passes
            // isGoodString; otherwise the event is fetched first, and retrieveEvent then calls
            // verifyEventAccess itself.
            if (session.eventToSwitchTo == null || !StringUtil.isGoodString(session.eventToSwitchTo.getUserAccess())) {
                Log.d("Photo.Debug.Notifications.Routing", "GotoHandler handleNotification PendingNotificationSession needsSwitchEvent retrieveEvent");
                retrieveEvent(session, abstractActivity, toolKit);
            } else {
                verifyEventAccess(session, abstractActivity, toolKit);
            }
        } else {
            handleNotification(session, abstractActivity, AlbumMainActivity.class);
        }
    }

    /**
     * Requires session.eventToSwitchTo to be set. A BLOCKED access value, in any letter case,
     * stops the loading indicator and shows a toast; any other value opens the switch-event
     * prompt. All UI work is posted through Run.ui because retrieveEvent calls this from inside
     * Run.now.
     */
    protected static void verifyEventAccess(final PendingNotificationSession session, final AbstractActivity abstractActivity, final ToolKit toolKit) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler verifyEventAccess");

        if ("BLOCKED".equalsIgnoreCase(session.eventToSwitchTo.getUserAccess())) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler verifyEventAccess blocked");
            Run.ui(new Runnable() { public void run() {
                toolKit.loadingListener.stopLoading();
                toolKit.shortToast("You are no longer part of that album");
            }});
            return;
        }

        Run.ui(new Runnable() { public void run() {
            toolKit.loadingListener.stopLoading();
            abstractActivity.showSwitchEvents(session);
        }});
    }

    /**
     * Shows the loading indicator, then joins the event first when the user is only an
     * INVITED_GUEST. If the join fails, joinEvent has already stopped loading and shown a toast,
     * so the flow ends there; any other access value goes straight to setCurrentEvent.
     */
    public static void checkJoinedEvent(final PendingNotificationSession session, final AbstractActivity abstractActivity, final ToolKit toolKit) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler checkJoinedEvent");

        toolKit.loadingListener.startLoading();

        if ("INVITED_GUEST".equalsIgnoreCase(session.eventToSwitchTo.getUserAccess())) {
            if (joinEvent(session, toolKit)) {
                setCurrentEvent(session, abstractActivity, toolKit);
            }
        } else {
            setCurrentEvent(session, abstractActivity, toolKit);
        }
    }

    /**
     * The target event id is stored before initEvent and getEvent run, and the load result decides
     * the outcome. A loaded Event restarts the app into BaseActivity with the session still
     * pending; anything else shows a toast and logs the user out.
     */
    protected static void setCurrentEvent(final PendingNotificationSession session, final AbstractActivity abstractActivity, final ToolKit toolKit) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler setCurrentEvent");

        StaticData.setEventID(toolKit.context, session.determineEventId());
        StaticData.initEvent(toolKit);
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler setCurrentEvent after setEventID");

        StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(final RefreshableData type, final Object identifier, final Object data) {
                Log.d("Photo.Debug.Notifications.Routing", "GotoHandler setCurrentEvent onDataLoaded");
                Run.ui(new Runnable() { public void run() {
                    toolKit.loadingListener.stopLoading();
                    // Any non-Event result, including null, is treated as a failed load.
                    if (data instanceof Event) {
                        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler setCurrentEvent onDataLoaded data instanceof Event");
                        handleNotification(session, abstractActivity, BaseActivity.class);
                    } else {
                        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler setCurrentEvent onDataLoaded data NOT instanceof Event");
                        toolKit.shortToast("We were unable to load that album");
                        StaticData.logOut(abstractActivity);
                    }
                }});
            }
        });
    }

    /**
     * Returns silently, without showing the loading indicator, when the session yields no event
     * id. Otherwise it starts loading on the UI thread, fetches the event inside Run.now, and
     * either shows a toast on a null result or stores the event and continues into
     * verifyEventAccess.
     */
    protected static void retrieveEvent(final PendingNotificationSession session, final AbstractActivity abstractActivity, final ToolKit toolKit) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler retrieveEvent");

        String eventId = session.determineEventId();
        if (eventId == null) {
            Log.d("Photo.Debug.Notifications.Routing", "GotoHandler retrieveEvent no event id");
            return;
        }
        Run.ui(new Runnable() { public void run() {
            toolKit.loadingListener.startLoading();
            Run.now(new Runnable() { public void run() {
                EventGetServerCall eventGetServerCall = EventController.getEvent(session.event_id, null);
                Event pulledEvent = eventGetServerCall.getEvent();
                if (pulledEvent == null) {
                    Run.ui(new Runnable() { public void run() {
                        toolKit.loadingListener.stopLoading();
                        toolKit.shortToast("We were unable to load that album");
                    }});
                } else {
                    session.eventToSwitchTo = pulledEvent;
                    verifyEventAccess(session, abstractActivity, toolKit);
                }
            }});
        }});
    }

    /**
     * Joins using the target event's access code and the current OAuth token. On failure it stops
     * loading and shows a toast on the UI thread and returns false, so callers only need to act on
     * true.
     */
    protected static boolean joinEvent(final PendingNotificationSession session, final ToolKit toolKit) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler joinEvent");
        JoinEventServerCall joinEventServerCall = UserController.joinEvent(session.eventToSwitchTo.getAccessCode(), StaticData.oauthToken(), null);
        if (!joinEventServerCall.isCallSuccessful()) {
            Run.ui(new Runnable() { public void run() {
                toolKit.loadingListener.stopLoading();
                toolKit.shortToast("You are not part of that album");
            }});
            return false;
        }
        return true;
    }

    /**
     * Only runs when the activity is an AlbumMainActivity and a type can be determined; the
     * determineNotificationType call in the guard also fills session.notificationType, which the
     * switch reads.
     */
    public static void gotTo(final ToolKit toolKit, final PendingNotificationSession session, final AbstractActivity abstractActivity) {
        Log.d("Photo.Debug.Notifications.Routing", "GotoHandler gotTo");
        if (toolKit == null || abstractActivity == null  || session == null || session.determineNotificationType() == null || !(abstractActivity instanceof AlbumMainActivity)) {
            return;
        }
        Bundle extras;

        // Types that need no screen only clear their pending goto, and the rest open a screen
        // carrying the filled session bundle. GuestListActivity variants differ only in shown_tab
        // and flags: for example, JOIN opens tab 1, while INVITE_ADMINS opens tab 0 with email
        // invite and make_admin both true.
        switch(session.notificationType) {
            case MAIN:
            case ALBUM:
            case EVENT:
                abstractActivity.removePendingGoTo(session.notificationType);
                break;

            case INVITE_ADMINS:
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                extras.putInt("shown_tab", 0);
                extras.putBoolean("tag_invite_by_email", true);
                extras.putBoolean("make_admin", true);
                abstractActivity.startForResult(GuestListActivity.class, extras, 1000008);
                break;

            case INVITE:
            case INVITEGUESTS:
                extras = new Bundle();
                extras.putInt("shown_tab", 0);
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.startForResult(GuestListActivity.class, extras, 1000008);
                break;

            case INVITE_EMAIL:
            case ADDGUESTS:
                extras = new Bundle();
                extras.putInt("shown_tab", 0);
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                extras.putBoolean("tag_invite_by_email", true);
                extras.putBoolean("make_admin", false);
                abstractActivity.startForResult(GuestListActivity.class, extras, 1000008);
                break;

            case JOIN:
            case GUEST_LIST:
                extras = new Bundle();
                extras.putInt("shown_tab", 1);
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.startForResult(GuestListActivity.class, extras, 1000008);
                break;

            case FB_INVITE:
                // The Facebook invite screen is skipped only when a current event is loaded and
                // forbids Facebook invites; with no loaded event it still opens.
                Event currentEvent = StaticData.eventData().getEvent(null, null);
                if (currentEvent != null && !currentEvent.getCanInviteFacebook()) {
                    abstractActivity.removePendingGoTo(session.notificationType);
                    break;
                }
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                extras.putInt("shown_tab", 0);
                extras.putBoolean("tag_invite_by_facebook", true);
                abstractActivity.startForResult(GuestListActivity.class, extras, 1000008);
                break;

            // The share confirmation is shown in place, and the pending goto is cleared straight
            // away.
            case PUSH_FB:
                abstractActivity.confirmAlbumShare();
                abstractActivity.removePendingGoTo(session.notificationType);
                break;

            case WELCOME:
            case CAMERA:
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.startForResult(PublishCaptureActivity.class, extras, 1000001);
                break;

            case ALSO_COMMENT:
            case COMMENT:
            case LOVE:
            case MEDIA:
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.startForResult(AlbumSingleMediaActivity.class, extras, 1000009);
                break;

            case CREATE_EVENT:
            case CREATEEVENT:
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.start(CreateCreateEventActivity.class, extras);
                break;

            case EDIT_EVENT:
                extras = new Bundle();
                extras.putBoolean("launch_personalize", false);
                // Requires a loaded current event, since toJSONString is called on the getEvent
                // result directly.
                extras.putString("edit_event", StaticData.eventData().getEvent(toolKit, null).toJSONString());
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.startWithAnimation(AlbumEventEditActivity.class, extras, R.anim.common_google_play_services_unsupported_text, R.anim.common_google_play_services_invalid_account_title);
                break;

            case SWITCH_EVENT:
            case JOIN_EVENT:
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.start(AlbumSwitchEventActivity.class, extras);
                break;

            case EMAIL_EDIT:
                extras = new Bundle();
                extras.putBundle(PendingNotificationSession.TAG_PENDING_NOTIFICATION_BUNDLE, session.filledBundle());
                abstractActivity.startForResult(AlbumProfileEditActivity.class, extras, 1000003);
                break;

            case BROWSER:
            case EMAILREC:
                abstractActivity.removePendingGoTo(session.notificationType);
                break;

            // Unlisted types are cleared the same way as BROWSER and EMAILREC, so an unknown type
            // never stays pending.
            default:
                abstractActivity.removePendingGoTo(session.notificationType);
                break;
        }
    }
}

/*
 * Shows the launch welcome screen inside a ScrollView and routes the user to create an album, log
 * in, read the terms, get support or join an album by access code. On creation it reads any
 * pending notification in the intent: a create-event notification opens the create flow, a
 * join-event notification resolves its url key against the server, and anything else just clears
 * the pending target. The url-key path and joinAlbum both store the resolved event in testedEvent.
 * On success they pass its JSON under "event_to_join" to LaunchCreateOrLoginActivity, while
 * failedJoin clears it and shows a toast. Actions from WelcomeView2 are gated by performingAction,
 * and view switches wait for the soft keyboard to finish hiding.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.ScrollView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.TestEventKeyServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Event.TestEventServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateUserOrLoginActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.WelcomeView2;
import com.google.ads.conversiontracking.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LaunchWelcomeActivity extends AbstractActivity {

    //<editor-fold desc="Variables">
    protected Event testedEvent = null;
    //</editor-fold>

    //<editor-fold desc="Views">
    protected ScrollView scrollView;
    protected WelcomeView2 welcomeView2;
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ScrollView is the only view added to the content view, and
        // onAfterKeyboardRaisedDelayed scrolls it.
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(LayoutHelper.paramsFMatchMatch());

        // WELCOME_ACTION_LISTENER is already assigned here, because field initializers run before
        // onCreate.
        welcomeView2 = new WelcomeView2(toolKit, WELCOME_ACTION_LISTENER);
        welcomeView2.setLayoutParams(LayoutHelper.paramsScroll());
        scrollView.addView(welcomeView2);

        toolKit.contentView.getContentView().addView(scrollView);

        try {
            //<editor-fold desc="Pending Notification Processing">
            NotificationType pendingType = PendingNotificationSession.pendingNotificationType(getIntent());
            // A create-event notification starts the create flow at once; unlike the other two
            // branches, this one does not call removePendingGoTo.
            if (NotificationType.CREATEEVENT == pendingType) {
                start(CreateCreateUserOrLoginActivity.class);
            } else if (NotificationType.JOIN_EVENT == pendingType) {
                final PendingNotificationSession pendingNotificationSession = PendingNotificationSession.restoreFromIntent(getIntent());
                // The pending target is cleared before the server call, so it is consumed whether
                // or not the join succeeds.
                removePendingGoTo();
                // Without a usable url key nothing more happens, and no loading indicator is
                // shown.
                if (StringUtil.isGoodString(pendingNotificationSession.event_urlkey)) {
                    // Every outcome of the runnable below ends with stopLoad, either directly
                    // through Run.ui or through failedJoin.
                    startLoad();
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                TestEventKeyServerCall testEventServerCall = EventController.testEventKey(pendingNotificationSession.event_urlkey, null);
                                // A missing call object is reported the same way as a connection
                                // failure.
                                if (testEventServerCall == null) {
                                    Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testEventServerCall is null");
                                    failedJoin(R.string.access_code_failed_to_connect);
                                } else {
                                    if (testEventServerCall.isCallSuccessful()) {
                                        // Assigned before the null check, so a null event also
                                        // leaves testedEvent null until failedJoin clears it
                                        // again.
                                        testedEvent = testEventServerCall.getEvent();
                                        if (testedEvent == null) {
                                            Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testedEvent is null");
                                            failedJoin(R.string.access_code_failed_to_connect);
                                        } else {
                                            // The event crosses to the next activity only as this
                                            // JSON string, so an empty serialization counts as a
                                            // failure.
                                            final String eventString = testedEvent.toJSONString();
                                            if (!StringUtil.isGoodString(eventString)) {
                                                Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() eventString is null");
                                                failedJoin(R.string.access_code_failed_to_connect);
                                            } else {
                                                // stopLoad and the activity start are posted through
                                                // Run.ui, like every other UI step in this runnable.
                                                Run.ui(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopLoad();

                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("event_to_join", eventString);

                                                        startWithAnimation(LaunchCreateOrLoginActivity.class, bundle, R.anim.common_signin_button_text, R.anim.common_google_play_services_unsupported_title);
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // Status 4 shows the server-failure message and 5 the
                                        // empty-access-code message, while 2 and any unlisted code
                                        // show the connection message. For example, a status of 7
                                        // logs "failed code 7" and shows the connection message.
                                        switch (testEventServerCall.getStatusCode()) {
                                            case 2:
                                                Log.v("Photo.Debug.JSON", "failed code 2");
                                                failedJoin(R.string.access_code_failed_to_connect);
                                                break;
                                            case 4:
                                                Log.v("Photo.Debug.JSON", "failed code 4");
                                                failedJoin(R.string.access_code_err_msg_server_failed);
                                                break;
                                            case 5:
                                                Log.v("Photo.Debug.JSON", "failed code 5");
                                                failedJoin(R.string.access_code_empty_access_code);
                                                break;
                                            default:
                                                Log.v("Photo.Debug.JSON", "failed code " + testEventServerCall.getStatusCode());
                                                failedJoin(R.string.access_code_failed_to_connect);
                                                break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception only hides the loading indicator: no toast is
                                // shown, and testedEvent keeps whatever was last assigned.
                                Log.printStackTrace(e);
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoad();
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                removePendingGoTo();
            }
            //</editor-fold>
        } catch (Exception e) {
            // Errors while reading the pending notification are logged, so the welcome view stays
            // on screen and the screen view below is still tracked.
            Log.printStackTrace(e);
        }

        // Recorded on every onCreate, including when a notification immediately starts another
        // activity.
        Tracking.analyticsScreenView(getApplicationContext(), "Welcome");
    }
    //</editor-fold>

    protected final WelcomeView2.WelcomeActionListener WELCOME_ACTION_LISTENER = new WelcomeView2.WelcomeActionListener() {
        @Override
        public void onAction(WelcomeView2.WelcomeAction action, final Object data) {
            // Only the caller that flips the flag from false to true acts; any other action that
            // arrives while it is set is dropped, not queued.
            if (performingAction.compareAndSet(false, true)) {
                switch (action) {
                    case GO_TO_CREATE_EVENT:
                        startWithAnimation(CreateCreateUserOrLoginActivity.class, R.anim.common_signin_button_text, R.anim.common_google_play_services_unsupported_title);
                        break;
                    case GO_TO_LOG_IN:
                        startWithAnimation(LaunchLoginActivity.class, R.anim.common_signin_button_text, R.anim.common_google_play_services_unsupported_title);
                        break;
                    case SHOW_CREATE_OR_JOIN:
                        // The panel switch waits until the input method reports back, and the
                        // main-looper Handler runs that callback on the main thread. The result
                        // code is ignored, so the switch happens whatever the outcome.
                        if (isKeyboardRaised()) {
                            toolKit.inputManager.hideSoftInputFromWindow(
                                    toolKit.contentView.getMainView().getWindowToken(), 0, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                                        @Override
                                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                                            welcomeView2.showCreateOrJoin();
                                        }
                                    }
                            );
                        } else {
                            welcomeView2.showCreateOrJoin();
                        }
                        break;
                    case SHOW_ACCESS_CODE:
                        if (isKeyboardRaised()) {
                            toolKit.inputManager.hideSoftInputFromWindow(
                                    toolKit.contentView.getMainView().getWindowToken(), 0, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                                        @Override
                                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                                            welcomeView2.showAccessCode();
                                        }
                                    }
                            );
                        } else {
                            welcomeView2.showAccessCode();
                        }
                        break;
                    case PERFORM_CHECK_ACCESS_CODE:
                        // Data that is not a String is ignored, but the gate stays closed for the
                        // full delay all the same.
                        if (data instanceof String) {
                            if (isKeyboardRaised()) {
                                toolKit.inputManager.hideSoftInputFromWindow(
                                        toolKit.contentView.getMainView().getWindowToken(), 0, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                                            @Override
                                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                                joinAlbum((String) data);
                                            }
                                        }
                                );
                            } else {
                                joinAlbum((String) data);
                            }
                        }
                        break;

                    case SHOW_TOS:
                        start(LaunchTOSActivity.class);
                        break;

                    case SHOW_SUPPORT:
                        showSupportDialog(null, null);
                        break;
                }

                // The gate reopens 700 ms after the action starts, not after it completes, so a
                // slow join can be followed by a second action once the delay passes.
                Run.later(new Runnable() {
                    @Override
                    public void run() {
                        performingAction.compareAndSet(true, false);
                    }
                }, 700L, TimeUnit.MILLISECONDS);
            }
        }
    };
    /**
     * Declared after the listener but read only when onAction runs, by which time both field
     * initializers have run.
     */
    protected final AtomicBoolean performingAction = new AtomicBoolean(false);

    /**
     * Joins by access code. An empty code shows a toast and does nothing more. A code equal,
     * ignoring case, to testedEvent's access code goes straight to LaunchCreateOrLoginActivity.
     * Otherwise the server resolves the code the same way the url-key path in onCreate does.
     */
    protected void joinAlbum(final String access_code) {
        if (!StringUtil.isGoodString(access_code)) {
            Util.shortToast(toolKit.context, R.string.access_code_empty_access_code);
        } else {
            // Example: after the event with access code "AbC" has been resolved, entering "abc"
            // reuses it with no loading indicator and no network call.
            if (testedEvent != null && access_code.equalsIgnoreCase(testedEvent.getAccessCode())) {
                final String eventString = testedEvent.toJSONString();
                // If the cached event serializes to an empty string, the code falls through to a
                // fresh server lookup instead of returning.
                if (StringUtil.isGoodString(eventString)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_to_join", eventString);

                    startWithAnimation(LaunchCreateOrLoginActivity.class, bundle, R.anim.common_signin_button_text, R.anim.common_google_play_services_unsupported_title);
                    return;
                }
            }

            startLoad();
            Run.now(new Runnable() {
                @Override
                public void run() {
                    // Unlike onCreate, this resolves the typed access code through testEvent
                    // rather than a url key through testEventKey, and this runnable has no
                    // exception handler of its own.
                    TestEventServerCall testEventServerCall = EventController.testEvent(access_code, null);
                    if (testEventServerCall == null) {
                        Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testEventServerCall is null");
                        failedJoin(R.string.access_code_failed_to_connect);
                    } else {
                        if (testEventServerCall.isCallSuccessful()) {
                            testedEvent = testEventServerCall.getEvent();
                            if (testedEvent == null) {
                                Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() testedEvent is null");
                                failedJoin(R.string.access_code_failed_to_connect);
                            } else {
                                final String eventString = testedEvent.toJSONString();
                                if (!StringUtil.isGoodString(eventString)) {
                                    Log.v("Photo.Debug.JSON", "testEventServerCall.isCallSuccessful() eventString is null");
                                    failedJoin(R.string.access_code_failed_to_connect);
                                } else {
                                    Run.ui(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoad();

                                            Bundle bundle = new Bundle();
                                            bundle.putString("event_to_join", eventString);

                                            startWithAnimation(LaunchCreateOrLoginActivity.class, bundle, R.anim.common_signin_button_text, R.anim.common_google_play_services_unsupported_title);
                                        }
                                    });
                                }
                            }
                        } else {
                            switch (testEventServerCall.getStatusCode()) {
                                case 2:
                                    Log.v("Photo.Debug.JSON", "failed code 2");
                                    failedJoin(R.string.access_code_failed_to_connect);
                                    break;
                                case 4:
                                    Log.v("Photo.Debug.JSON", "failed code 4");
                                    failedJoin(R.string.access_code_err_msg_server_failed);
                                    break;
                                case 5:
                                    Log.v("Photo.Debug.JSON", "failed code 5");
                                    failedJoin(R.string.access_code_empty_access_code);
                                    break;
                                default:
                                    Log.v("Photo.Debug.JSON", "failed code " + testEventServerCall.getStatusCode());
                                    failedJoin(R.string.access_code_failed_to_connect);
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears testedEvent at once so the next joinAlbum cannot reuse a failed result. The indicator
     * is hidden and the toast shown through Run.ui, which lets any code path report a failure with
     * a string resource id.
     */
    protected void failedJoin(final int error) {
        testedEvent = null;

        Run.ui(new Runnable() {
            @Override
            public void run() {
                stopLoad();
                Util.shortToast(toolKit.context, error);
            }
        });
    }

    @Override
    public void onAfterKeyboardRaisedDelayed() {
        try {
            // Scrolls to the welcome view's bottom edge once the keyboard is up; the ScrollView
            // clamps the offset to its scrollable range.
            scrollView.scrollTo(0, welcomeView2.getBottom());
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onBackPressed() {
        // While the access-code panel is showing, back returns to the create-or-join panel, after
        // hiding the keyboard if it is raised, instead of leaving the activity.
        if (welcomeView2.isAccessCodeShowing()) {
            if (isKeyboardRaised()) {
                toolKit.inputManager.hideSoftInputFromWindow(
                        toolKit.contentView.getMainView().getWindowToken(), 0, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                welcomeView2.showCreateOrJoin();
                            }
                        }
                );
            } else {
                welcomeView2.showCreateOrJoin();
            }
        } else {
            super.onBackPressed();
        }
    }
}

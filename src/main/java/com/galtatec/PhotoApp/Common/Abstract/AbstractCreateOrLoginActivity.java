/*
 * Drives the sign-up and log-in screen shown before the album. It builds a view tree, swaps one of
 * three forms into a content frame, and reacts to their actions. Email login, email sign-up and
 * Facebook login all end in a listener callback that stores the login, makes sure the user record
 * is loaded, then calls afterUserLoaded. That method joins the event passed in through the intent,
 * if there is one, before opening the album. Otherwise it defers to the subclass's
 * startNextScreen. Each path that calls startLoad ends in stopLoad, on success or on failure.
 */
package com.galtatec.PhotoApp.Common.Abstract;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.LoginHelper;
import com.galtatec.PhotoApp.Common.Helpers.StandardLayoutTransition;
import com.galtatec.PhotoApp.Common.Helpers.StandardLoginListener;
import com.galtatec.PhotoApp.Common.Helpers.StandardUserCreateListener;
import com.galtatec.PhotoApp.Common.Helpers.UserCreateHelper;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.FacebookSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthAccessTokenServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.User.JoinEventServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserAddServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Album.V1.Activities.AlbumMainActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Activities.LaunchSwitchEventActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Launch;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.CreateOrLogin.CreateOrLoginView;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.CreateOrLogin.CreateView;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.CreateOrLogin.LoginView;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.FacebookBridgeDialog;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.R;
import com.google.gson.Gson;

import io.branch.referral.Branch;

/**
 * Subclasses supply the background drawable and the screen that follows a plain login. They may
 * also supply an event name that replaces the one read from the intent.
 */
public abstract class AbstractCreateOrLoginActivity extends AbstractActivity {

    protected CreateOrLoginView createOrLoginView;
    protected CreateView createView;
    protected LoginView loginView;
    /**
     * Created in onCreate. It is shown only when a Facebook sign-in reports that a password is
     * needed, and its result comes back through BRIDGE_LISTENER.
     */
    protected FacebookBridgeDialog fbBridgeDialog;
    /**
     * Set in onCreate from the "event_to_join" intent extra. It stays null when the extra is
     * missing or cannot be parsed. When it is set, it fills the header text, gives createAccount
     * its join event ID and makes afterUserLoaded try to join the event.
     */
    protected Event toJoin = null;

    /**
     * Records which form sits in flContent. The back and keyboard handlers switch on it to decide
     * which header views to hide or restore.
     */
    enum Subsection {
        CREATE_OR_LOGIN("Join Album"),
        CREATE_EMAIL("Create Account"),
        LOGIN("Log In");
        final String title;
        Subsection(String title) {
            this.title = title;
        }
    }

    /**
     * Starts at CREATE_OR_LOGIN to match the form that onCreate adds last. Each show method sets
     * it before swapping the form, so the keyboard callbacks always see the new form.
     */
    Subsection currentSubsection = Subsection.CREATE_OR_LOGIN;
    protected FrameLayout flMain;
    protected LinearLayout llMain;
    /**
     * Holds the layout parameters, sized through toolKit.dim, that onCreate applies to the header
     * views.
     */
    private LaunchCreateOrLoginDimensions viewDimensions;
    protected FrameLayout flContent;
    protected TextView tvJoinAlbumName;
    protected TextView tvJoinEventName;
    protected ImageView logoImg;
    protected ImageView imgBg;
    protected Icon rightArrowFb;
    protected TextView tvFb;
    protected LoginHelper loginHelper;
    protected UserCreateHelper userCreateHelper;
    /**
     * Both listeners are built in onCreate, because they capture toolKit. They must exist before
     * the helpers that receive them are created.
     */
    protected StandardLoginListener STANDARD_LOG_IN_LISTENER;
    protected StandardUserCreateListener STANDARD_CREATE_LISTENER;
    protected LinearLayout llAlbumContent;
    protected RelativeLayout rlFbConnect;

    /**
     * Read once in onCreate as the image resource for the full-screen background imgBg.
     */
    protected abstract int backgroundResource();


    /**
     * Shared by all three form views. The data argument is typed per action: a String array for
     * create and login, a String for forgot-password, and it is ignored for the two show actions.
     */
    private final Launch.CreateOrLoginActionListener ACTION_LISTENER = new Launch.CreateOrLoginActionListener() {
        @Override
        public void onAction(Launch.CreateOrLoginAction action, Object data) {
            switch (action) {
                case SHOW_CREATE_EMAIL_ACCOUNT:
                    showCreateAccount();
                    break;
                case SHOW_LOGIN:
                    showLogin();
                    break;
                case PERFORM_CREATE_EMAIL_ACCOUNT:
                    // The instanceof test also rejects null. An array shorter than three entries
                    // is dropped without any message. Entries are read as full name, email and
                    // password, in that order.
                    if (data != null && data instanceof String[]) {
                        String[] fields = (String[]) data;
                        if (fields.length >= 3) {
                            createAccount(fields[0], fields[1], fields[2]);
                        }
                    }
                    break;
                case PERFORM_LOGIN:
                    if (data != null && data instanceof String[]) {

                        String[] fields = (String[]) data;
                        if (fields.length >= 2) {
                            // Entries are email then password. The device UDID is taken here and
                            // is not supplied by the form.
                            login(fields[0], fields[1], PushNotesRegister.getUDIDNoRegister());
                        }
                    }
                    break;
                case SHOW_FORGOT_PASSWORD:
                    // The email is checked in two steps. An empty or unusable string gets one
                    // toast, and a badly formed address gets another. Only a valid address shows a
                    // progress toast and starts the request.
                    if (data != null && data instanceof String) {
                        final String email = (String) data;
                        if (!StringUtil.isGoodString(email)) {
                            toolKit.shortToast(2131165316);
                        } else if (!StringUtil.validEmail(email)) {
                            toolKit.shortToast(2131165317);
                        } else {
                            toolKit.shortToast(2131165566);
                            // The forgot-password call's result is read right away inside the
                            // runnable. isCallSuccessful picks one of two toasts, so any failed
                            // request shows the failure message.
                            Run.now(new Runnable() {
                                @Override
                                public void run() {
                                    boolean success = UserController.forgotPassword(email, null).isCallSuccessful();
                                    toolKit.shortToast(success ? 2131165607 : 2131165565);
                                }
                            });
                        }

                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra holds the event as JSON text. Parsing goes through Event.EventJSON and its
            // toModel, so the field names must match that class.
            String eventString = intent.getStringExtra("event_to_join");
            if (StringUtil.isGoodString(eventString)) {
                try {
                    Event.EventJSON eventJSON = new Gson().fromJson(eventString, Event.EventJSON.class);
                    if (eventJSON != null) {
                        toJoin = eventJSON.toModel();
                    }
                } catch (Exception e) {
                }

            }
        }
        // Receives the results of LoginHelper for both email and Facebook login. Success paths
        // store the login and continue to afterUserLoaded. Failure and password-needed paths clear
        // the loading state on the UI runnable.
        STANDARD_LOG_IN_LISTENER = new StandardLoginListener(toolKit) {
            @Override
            public void onSignedIn(OauthSignInServerCall serverCall) {
                Log.d(".PhotoApp.Debug.Login", "On Signed IN!");
                // The user ID and token are stored first, so initUser and later user requests act
                // for the newly signed-in account. Branch is then given the same ID.
                StaticData.setLogin(toolKit.context, serverCall.getUserID(), serverCall.getOauthToken());
                StaticData.initUser(toolKit, serverCall.getUserID());
                Branch.getInstance().setIdentity(serverCall.getUserID());
                // A null result with no listener means the user record is not yet available. It is
                // requested again with a listener that continues to afterUserLoaded once loaded.
                // Otherwise the method continues at once, so afterUserLoaded runs exactly once on
                // either branch.
                if (StaticData.userData().getUser(null, null) == null) {
                    StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            afterUserLoaded();
                        }
                    });
                } else {
                    afterUserLoaded();
                }
            }

            @Override
            public void onFacebookSignIn(FacebookSignInServerCall serverCall) {
                Log.d("Photo.Debug.LogIn", "onFacebookSignIn callback do the stuffs here");
                // Facebook success follows the email path. It also tracks a "user_created" event
                // for the ID, and it calls initUser without an ID argument.
                StaticData.setLogin(toolKit.context, serverCall.getUserId(), serverCall.getOAuthToken());
                StaticData.initUser(toolKit);
                Tracking.track(getApplicationContext(), "user_created", serverCall.getUserId());
                Branch.getInstance().setIdentity(serverCall.getUserId());
                if (StaticData.userData().getUser(toolKit, null) == null) {
                    StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            afterUserLoaded();
                        }
                    });
                } else {
                    afterUserLoaded();
                }
            }

            @Override
            public void onFacebookSignInFailed(FacebookSignInServerCall serverCall) {
                Log.d("Photo.Debug.LogIn", "Facebook SignInFailed");
                // stopLoad undoes the startLoad from the Facebook button click or the bridge
                // dialog before the toast appears.
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        stopLoad();
                        toolKit.shortToast("Unable to login with Facebook.");
                    }
                });
            }

            @Override
            public void onFacebookNeedsPassword(FacebookSignInServerCall serverCall, final FacebookUser facebookUser, final AccessToken accessToken) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        stopLoad();
                        // The dialog opens with the Facebook account's email. The password typed
                        // there returns through BRIDGE_LISTENER, which retries loginFacebook with
                        // it.
                        fbBridgeDialog.show(facebookUser.getEmail(), facebookUser, accessToken);
                    }
                });
            }
        };
        // Receives the results of UserCreateHelper. Both callbacks shown store the login and reach
        // afterUserLoaded through the same user-record check as the login listener.
        STANDARD_CREATE_LISTENER = new StandardUserCreateListener(toolKit) {
            @Override
            public void onCreateFailedExistsSignInPassed(UserAddServerCall serverCall, OauthSignInServerCall signInServerCall) {
                StaticData.setLogin(toolKit.context, signInServerCall.getUserID(), signInServerCall.getOauthToken());
                StaticData.initUser(toolKit, signInServerCall.getUserID());
                if (StaticData.userData().getUser(null, null) == null) {
                    StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            afterUserLoaded();
                        }
                    });
                } else {
                    afterUserLoaded();
                }
            }

            @Override
            public void onCreated(UserAddServerCall serverCall, OauthAccessTokenServerCall accessTokenServerCall) {
                // A conversion of value "1.00" is reported to AdWords before the new login is
                // stored. The final true argument marks it as repeatable.
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1.00", true);

                StaticData.setLogin(toolKit.context, serverCall.getUserID(), serverCall.getOauthToken());
                StaticData.initUser(toolKit, serverCall.getUserID());
                Tracking.track(getApplicationContext(), "user_created", serverCall.getUserID());
                if (StaticData.userData().getUser(null, null) == null) {
                    StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            afterUserLoaded();
                        }
                    });

                } else {
                    afterUserLoaded();
                }
            }
        };
        // Both helpers need the listeners built just above. BRIDGE_LISTENER is already set here
        // because instance field initializers run during construction, before onCreate.
        loginHelper = new LoginHelper(STANDARD_LOG_IN_LISTENER, toolKit);
        userCreateHelper = new UserCreateHelper(STANDARD_CREATE_LISTENER, toolKit);
        fbBridgeDialog = new FacebookBridgeDialog(toolKit, BRIDGE_LISTENER);

        // All three forms report to the same ACTION_LISTENER, so switching forms only changes
        // which view sits in flContent.
        createOrLoginView = new CreateOrLoginView(toolKit, ACTION_LISTENER);
        createView = new CreateView(toolKit, ACTION_LISTENER);
        loginView = new LoginView(toolKit, ACTION_LISTENER);

        // flMain stacks the background under llMain. llMain is a centred vertical column of logo,
        // event header, Facebook row and the form frame.
        flMain = toolKit.newFrameLayout();
        llMain = toolKit.newLinearLayout();
        llMain.setLayoutParams(LayoutHelper.paramsF(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.setOrientation(LinearLayout.VERTICAL);
        viewDimensions = new LaunchCreateOrLoginDimensions(toolKit.dim);
        flContent = toolKit.newFrameLayout();
        flContent.setLayoutParams(LayoutHelper.paramsL(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // A single transition instance is shared by the three containers. Adding or removing any
        // header view or form is animated by it.
        LayoutTransition layoutTransition = new StandardLayoutTransition(toolKit);
        flContent.setLayoutTransition(layoutTransition);
        llMain.setLayoutTransition(layoutTransition);
        flMain.setLayoutTransition(layoutTransition);


        imgBg = new ImageView(toolKit.context);
        imgBg.setImageResource(backgroundResource());
        imgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The CENTER_CROP scale type fills the whole screen from the background image, cropping
        // the edges rather than leaving bands.
        imgBg.setLayoutParams(LayoutHelper.paramsF(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        logoImg = new ImageView(toolKit.context);
        logoImg.setImageResource(2130837613);
        logoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoImg.setLayoutParams(viewDimensions.logoImgParams);

        /**
         * llAlbumContent
         */
        llAlbumContent = new LinearLayout(toolKit.context);
        llAlbumContent.setGravity(Gravity.CENTER);
        llAlbumContent.setOrientation(LinearLayout.VERTICAL);
        llAlbumContent.setLayoutParams(viewDimensions.llAlbumContentParams);
        // Text sizes go through toolKit.dim.size and are set in raw pixels, so they scale with the
        // same dimension helper as the layout parameters.
        tvJoinAlbumName = new TextView(toolKit.context);
        tvJoinAlbumName.setTypeface(Font.LIGHT.get(toolKit.context));
        tvJoinAlbumName.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(21f));
        tvJoinAlbumName.setTextColor(0xFFFFFFFF);
        tvJoinAlbumName.setGravity(Gravity.CENTER);
        llAlbumContent.addView(tvJoinAlbumName);

        tvJoinEventName = new TextView(toolKit.context);
        tvJoinEventName.setTypeface(Font.LIGHT.get(toolKit.context));
        tvJoinEventName.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(24f));
        tvJoinEventName.setTextColor(0xFFFFFFFF);
        tvJoinEventName.setGravity(Gravity.CENTER);
        llAlbumContent.addView(tvJoinEventName);


        // The whole white row is the tap target for Facebook login. The text and arrow inside it
        // carry no listener of their own.
        rlFbConnect = new RelativeLayout(toolKit.context);
        rlFbConnect.setLayoutParams(viewDimensions.llFbConnectParams);
        rlFbConnect.setBackgroundColor(0xFFFFFFFF);
        rlFbConnect.setOnClickListener(FB_LOGIN_CLICK);

        tvFb = new TextView(toolKit.context);
        tvFb.setTypeface(Font.LIGHT.get(toolKit.context));
        tvFb.setTextColor(Color.parseColor("#FFA5338B"));
        tvFb.setGravity(Gravity.CENTER);
        tvFb.setText(toolKit.resources.getString(2131165280));
        tvFb.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(25f));

        tvFb.setLayoutParams(viewDimensions.tvFBConnectParams);
        rlFbConnect.addView(tvFb);

        rightArrowFb = new Icon(toolKit.context, 2131165508, Color.parseColor("#FFA5338B"));
        rightArrowFb.setLayoutParams(viewDimensions.rightArrowFbParams);

        rlFbConnect.addView(rightArrowFb);

        // This order puts logo at index 0, event header at 1, Facebook row at 2 and form frame
        // last. showLogin and showCreateOrLogin re-insert missing views at these fixed indexes.
        llMain.addView(logoImg);
        llMain.addView(llAlbumContent);
        llMain.addView(rlFbConnect);
        llMain.addView(flContent);
        // imgBg is added first, so a FrameLayout draws it beneath llMain.
        flMain.addView(imgBg);
        flMain.addView(llMain);
        toolKit.contentView.getContentView().addView(flMain);

        // "Join <name>'s Album" is built only when the event's full name is usable. The title
        // fills the second line only when it is usable too, so either line can stay empty.
        if (toJoin != null) {
            String fullName = toJoin.getFullName();
            if (StringUtil.isGoodString(fullName)) {
                tvJoinAlbumName.setText("Join " + fullName + "'s Album");
            }
            if (StringUtil.isGoodString(toJoin.getTitle())) {
                tvJoinEventName.setText(toJoin.getTitle());
            }
        }
        // This runs after the toJoin title is set, so a usable name from the subclass replaces
        // that title.
        if (StringUtil.isGoodString(overRiddenEventName())) {
            tvJoinEventName.setText(overRiddenEventName());
        }

        // The chooser form is shown first, matching the initial value of currentSubsection.
        flContent.addView(createOrLoginView.getView());

    }

    /**
     * Runs after a successful login or sign-up, once the user record is loaded. With a joinable
     * event it calls the join service and reads the result right away. On success it stores the
     * event ID and opens AlbumMainActivity. On failure it loads the user's events, shows an error
     * and opens LaunchSwitchEventActivity. Without an event or access code, it starts an event
     * list refresh and hands off to startNextScreen.
     */
    protected void afterUserLoaded() {
        if (toJoin != null && StringUtil.isGoodString(toJoin.getAccessCode())) {
            // A null call result counts as failure, the same as an unsuccessful one.
            JoinEventServerCall serverCall = UserController.joinEvent(toJoin.getAccessCode(), null);
            if (serverCall != null && serverCall.isCallSuccessful()) {
                // The event ID is stored before initEvent, so the event data that initEvent
                // prepares belongs to the event just joined.
                StaticData.setEventID(toolKit.context, toJoin.getId());
                StaticData.initEvent(toolKit);
                // The same null-probe pattern as for the user record is used here. The album only
                // opens after getEvent has loaded, or at once when it was already present.
                if (StaticData.eventData().getEvent(toolKit, null) == null) {
                    StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            // The event list request uses an empty listener. It is started but
                            // never waited for, and the screen change below goes ahead without it.
                            StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                                @Override
                                public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                }
                            });
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoad();
                                    // startFresh opens the album screen. Both branches call
                                    // stopLoad first to close the loading state started by the
                                    // form or button.
                                    startFresh(AlbumMainActivity.class);
                                }
                            });
                        }
                    });
                } else {
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                                @Override
                                public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                }
                            });
                            stopLoad();
                            startFresh(AlbumMainActivity.class);
                        }
                    });
                }

            } else {
                // On a failed join, the user's event list is loaded before the error is shown.
                // Then it opens the event switcher, directly when the list is already present.
                if (StaticData.userData().getUserEvents(toolKit, null) == null) {
                    StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoad();
                                    Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
                                    startFresh(LaunchSwitchEventActivity.class);
                                }
                            });

                        }
                    });
                } else {
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            stopLoad();
                            Util.longToast(toolKit.context, "There was an error joining that album. Please check your network connection and try again");
                            startFresh(LaunchSwitchEventActivity.class);
                        }
                    });
                }
            }


        } else {
            // The event list is requested with an empty listener and not awaited. stopLoad and
            // startNextScreen run on the UI runnable right after it.
            StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                @Override
                public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                }
            });
            Run.ui(new Runnable() {
                @Override
                public void run() {

                    stopLoad();
                    startNextScreen();
                }
            });


        }
    }

    /**
     * Called at the end of afterUserLoaded when there is no event to join. It chooses the screen
     * shown after a plain login.
     */
    protected abstract void startNextScreen();

    /**
     * Returning a usable string makes onCreate show it in place of the joined event's title. The
     * default null keeps the title.
     */
    protected String overRiddenEventName() {
        return null;
    }


    /**
     * Shows the login form with every header view, the Facebook row included. The header views may
     * have been removed by the keyboard handlers, so each one is put back at its fixed index only
     * when indexOfChild reports it missing.
     */
    protected void showLogin() {
        currentSubsection = Subsection.LOGIN;
        flContent.removeAllViews();
        flContent.addView(loginView.getView());
        int indexLogo = llMain.indexOfChild(logoImg);
        if (indexLogo == -1) {
            // Insertion goes from index 0 upward. Each earlier view is then in place before the
            // next index is used, which keeps the order logo, event header, Facebook row.
            llMain.addView(logoImg, 0);
        }
        int indexAlbumContent = llMain.indexOfChild(llAlbumContent);
        if (indexAlbumContent == -1) {
            llMain.addView(llAlbumContent, 1);
        }
        int indexFB = llMain.indexOfChild(rlFbConnect);
        if (indexFB == -1) {
            llMain.addView(rlFbConnect, 2);
        }
        int indexFlContent = llMain.indexOfChild(flContent);
        if (indexFlContent== -1) {
            // This is added without an index, so the form frame goes last, below whichever header
            // views are present.
            llMain.addView(flContent);
        }
    }

    /**
     * Shows the sign-up form without the Facebook row. The other header views are restored only
     * when missing, the same way as in showLogin.
     */
    protected void showCreateAccount() {
        int indexFB = llMain.indexOfChild(rlFbConnect);
        currentSubsection = Subsection.CREATE_EMAIL;
        flContent.removeAllViews();
        flContent.addView(createView.getView());
        try {
            // Removing a view that is not a child is a no-op in ViewGroup. The row is removed
            // whether or not it is currently shown.
            llMain.removeView(rlFbConnect);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        int indexLogo = llMain.indexOfChild(logoImg);
        if (indexLogo == -1) {
            llMain.addView(logoImg, 0);
        }
        int indexAlbumContent = llMain.indexOfChild(llAlbumContent);
        if (indexAlbumContent == -1) {
            llMain.addView(llAlbumContent, 1);
        }
        int indexFlContent = llMain.indexOfChild(flContent);
        if (indexFlContent== -1) {
            llMain.addView(flContent);
        }
    }

    /**
     * Returns to the chooser form with every header view restored, in the same steps as showLogin.
     * onBackPressed uses it to leave either text form.
     */
    protected void showCreateOrLogin() {
        currentSubsection = Subsection.CREATE_OR_LOGIN;
        flContent.removeAllViews();
        flContent.addView(createOrLoginView.getView());
        int indexLogo = llMain.indexOfChild(logoImg);
        if (indexLogo == -1) {
            llMain.addView(logoImg, 0);
        }
        int indexAlbumContent = llMain.indexOfChild(llAlbumContent);
        if (indexAlbumContent == -1) {
            llMain.addView(llAlbumContent, 1);
        }
        int indexFB = llMain.indexOfChild(rlFbConnect);
        if (indexFB == -1) {
            llMain.addView(rlFbConnect, 2);
        }
        int indexFlContent = llMain.indexOfChild(flContent);
        if (indexFlContent== -1) {
            llMain.addView(flContent);
        }
    }

    /**
     * The new account joins the event given by toJoin's ID when there is one, and passes null
     * otherwise. The result arrives at STANDARD_CREATE_LISTENER.
     */
    private void createAccount(String full_name, String email, String password) {
        startLoad();

        String joinEventId = null;
        if (toJoin != null) {
            joinEventId = toJoin.getId();
        }
        userCreateHelper.createUser(full_name, email, password, joinEventId, PushNotesRegister.getUDIDNoRegister());
    }

    /**
     * The result arrives at STANDARD_LOG_IN_LISTENER, whose callbacks end the loading state
     * started here.
     */
    private void login(String email, String password, String udid) {
        Log.d(".PhotoApp.Debug.Login", "LOGIN CALLED!");
        startLoad();
        loginHelper.login(email, password, udid);
    }

    /**
     * Before the keyboard moves, the text forms get their hook and the three header views are
     * removed, leaving the form alone in llMain. The chooser form has no text fields and is left
     * as it is.
     */
    @Override
    public void onBeforeKeyboardLowered() {
        try {
            switch (currentSubsection) {
                case CREATE_OR_LOGIN:
                    break;
                case CREATE_EMAIL:
                    createView.beforeLowered();
                    // The Facebook row is already absent on the sign-up form, and removeView
                    // ignores views that are not children. Both forms can therefore use the same
                    // three removals.
                    llMain.removeView(rlFbConnect);
                    llMain.removeView(llAlbumContent);
                    llMain.removeView(logoImg);
                    break;
                case LOGIN:
                    loginView.beforeLowered();
                    llMain.removeView(rlFbConnect);
                    llMain.removeView(llAlbumContent);
                    llMain.removeView(logoImg);
                    break;
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onAfterKeyboardLowered() {
    }

    /**
     * Runs after the lowering delay to put the header views back, each at index 0 in reverse
     * order. addView throws IllegalStateException for a view that still has a parent. The catch
     * swallows it and skips the rest of that case.
     */
    @Override
    public void onAfterKeyboardLoweredDelayed() {
        try {
            switch (currentSubsection) {
                case CREATE_OR_LOGIN:

                    break;
                case CREATE_EMAIL:
                    // Trace for sign-up: [form] becomes [header, form], then [logo, header, form].
                    // The Facebook row is not restored, because this form does not show it.
                    llMain.addView(llAlbumContent, 0);
                    llMain.addView(logoImg, 0);
                    createView.afterLowered();
                    break;
                case LOGIN:
                    // Trace for login: [form] becomes [fb, form], then [header, fb, form], then
                    // [logo, header, fb, form]. This is the same order that onCreate builds.
                    llMain.addView(rlFbConnect, 0);
                    llMain.addView(llAlbumContent, 0);
                    llMain.addView(logoImg, 0);
                    loginView.afterLowered();
                    break;
            }
        } catch (Exception e){
        }
    }

    /**
     * Raising the keyboard also clears the header views from a text form, so the fields keep as
     * much room as possible while typing.
     */
    @Override
    public void onBeforeKeyboardRaised() {
        try {
            switch (currentSubsection) {
                case CREATE_OR_LOGIN:
                    break;
                case CREATE_EMAIL:
                    createView.beforeRaised();
                    llMain.removeView(rlFbConnect);
                    llMain.removeView(llAlbumContent);
                    llMain.removeView(logoImg);
                    break;
                case LOGIN:
                    loginView.beforeRaised();
                    llMain.removeView(rlFbConnect);
                    llMain.removeView(llAlbumContent);
                    llMain.removeView(logoImg);
                    break;
            }
        } catch (Exception e){
        }
    }

    @Override
    public void onAfterKeyboardRaised() {
    }

    /**
     * Only the forms are told here. The header views stay removed until the keyboard is lowered
     * again.
     */
    @Override
    public void onAfterKeyboardRaisedDelayed() {
        try {
            switch (currentSubsection) {
                case CREATE_OR_LOGIN:
                    break;
                case CREATE_EMAIL:
                    createView.afterRaised();
                    break;
                case LOGIN:
                    loginView.afterRaised();
                    break;
            }
        } catch (Exception e){
        }
    }

    /**
     * From the chooser, back leaves the activity with the same pair of animation resources used in
     * the null case. From either text form, back returns to the chooser and stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (currentSubsection == null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.common_google_play_services_unknown_issue,
                    R.anim.common_signin_button_text_long);
        } else {
            switch (currentSubsection) {
                case CREATE_OR_LOGIN:
                    super.onBackPressed();
                    overridePendingTransition(R.anim.common_google_play_services_unknown_issue,
                            R.anim.common_signin_button_text_long);
                    break;
                case CREATE_EMAIL:
                    showCreateOrLogin();
                    break;
                case LOGIN:
                    showCreateOrLogin();
                    break;
            }
        }
    }


    /**
     * Builds each layout parameter once, sized through PhotoDimensions.size, for use by the views
     * made in onCreate.
     */
    private static class LaunchCreateOrLoginDimensions {
        public final LinearLayout.LayoutParams logoImgParams;
        public final FrameLayout.LayoutParams leftArrowParams;

        public final LinearLayout.LayoutParams llAlbumContentParams;

        public final LinearLayout.LayoutParams llFbConnectParams;
        public final RelativeLayout.LayoutParams tvFBConnectParams;
        public final RelativeLayout.LayoutParams rightArrowFbParams;

        public LaunchCreateOrLoginDimensions(PhotoDimensions dim) {
            // The logo box is 150 by 60 scaled units and 12 units below the top, centred
            // horizontally within llMain.
            logoImgParams = new LinearLayout.LayoutParams(dim.size(150f), dim.size(60f));
            logoImgParams.topMargin = dim.size(12f);
            logoImgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            leftArrowParams = new FrameLayout.LayoutParams(dim.size(25f), dim.size(25f));
            leftArrowParams.topMargin = dim.size(15f);
            leftArrowParams.leftMargin = dim.size(10f);
            leftArrowParams.gravity = Gravity.TOP | Gravity.LEFT;

            llAlbumContentParams = new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
            // The 55-unit top margin separates the event header from the logo. The 20-unit bottom
            // margin separates it from the Facebook row or form below.
            llAlbumContentParams.topMargin = dim.size(55f);
            llAlbumContentParams.bottomMargin = dim.size(20f);

            // The row is full width and 60 units tall. Its text is centred in it, and the arrow
            // icon is pinned 15 units from the right edge and centred vertically.
            llFbConnectParams = new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, dim.size(60f));

            tvFBConnectParams = new RelativeLayout.LayoutParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT);
            tvFBConnectParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            rightArrowFbParams = new RelativeLayout.LayoutParams(dim.size(23f), dim.size(23f));
            rightArrowFbParams.rightMargin = dim.size(15f);
            rightArrowFbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightArrowFbParams.addRule(RelativeLayout.CENTER_VERTICAL);

        }
    }

    /**
     * Starts the loading state, then runs the Facebook login inside Run.now. Results come back
     * through FACEBOOK_LISTENER.
     */
    private View.OnClickListener FB_LOGIN_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startLoad();
            Run.now(new Runnable() {
                @Override
                public void run() {
                    FacebookManager.create_manager(AbstractCreateOrLoginActivity.this);
                    FacebookManager.login_facebook(AbstractCreateOrLoginActivity.this, FACEBOOK_LISTENER);
                }
            });
        }
    };

    /**
     * Each step of the Facebook login leads to the next. A successful login asks for the profile,
     * and the retrieved profile is handed to LoginHelper. Each failure or cancel ends the loading
     * state on the UI runnable.
     */
    private FacebookManager.FacebookListener FACEBOOK_LISTENER = new FacebookManager.FacebookListener() {
        @Override
        public void onLoginSuccess(String token, String userID) {
            // No user is signed in here. The profile request's result arrives in onUserRetrieved.
            FacebookManager.get_basic_info();
        }

        @Override
        public void onUserRetrieved(final FacebookUser facebookUser, final AccessToken accessToken) {
            if (facebookUser != null) {
                Log.d("Photo.Debug.Create.User", "Facebook use retrieved, make call to fbadd2");
                Run.now(new Runnable() {
                    @Override
                    public void run() {

                        // The null password asks for a plain Facebook sign-in. If the server needs
                        // a password, onFacebookNeedsPassword opens the bridge dialog instead.
                        loginHelper.loginFacebook(facebookUser, accessToken, null);
                    }
                });

            } else {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        stopLoad();
                        toolKit.longToast("Error logging in with Facebook");
                    }
                });
            }
        }

        @Override
        public void onFailedLogIn(FacebookException e) {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    stopLoad();
                    toolKit.longToast("Error logging in with Facebook");
                }
            });
        }

        @Override
        public void onUserCanceledLogin() {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    stopLoad();
                }
            });
        }

        @Override
        public void onSharedStatus(boolean success) {

        }

    };
    /**
     * Restarts the loading state and repeats the Facebook sign-in with the password from the
     * dialog. The result returns to STANDARD_LOG_IN_LISTENER like the first attempt.
     */
    protected FacebookBridgeDialog.FacebookBridgeListener BRIDGE_LISTENER = new FacebookBridgeDialog.FacebookBridgeListener() {
        @Override
        public void onPasswordEntered(String password, FacebookUser facebookUser, AccessToken accessToken) {
            startLoad();
            loginHelper.loginFacebook(facebookUser, accessToken, password);

        }
    };



}

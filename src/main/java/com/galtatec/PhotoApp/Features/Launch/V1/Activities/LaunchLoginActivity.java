/*
 * Builds a login screen in code and signs the user in with either a username and password or
 * Facebook, then opens LaunchSwitchEventActivity. The screen stacks a background image, a logo, a
 * "connect with Facebook" row, the embedded LoginView and a support icon. Password login goes from
 * ACTION_LISTENER through login() to LoginHelper. Facebook login goes from FB_LOGIN_CLICK through
 * FacebookManager and FACEBOOK_LISTENER to LoginHelper.loginFacebook; if the server asks for a
 * password, the bridge dialog collects it and BRIDGE_LISTENER retries. Both routes report to
 * STANDARD_LOG_IN_LISTENER, which stores the login, makes sure the user and their events are
 * loaded, then navigates; startLoad and stopLoad bracket each request.
 */
package com.galtatec.PhotoApp.Features.Launch.V1.Activities;

import android.animation.LayoutTransition;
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
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.Helpers.FacebookHelper;
import com.galtatec.PhotoApp.Common.Helpers.LoginHelper;
import com.galtatec.PhotoApp.Common.Helpers.StandardLayoutTransition;
import com.galtatec.PhotoApp.Common.Helpers.StandardLoginListener;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.PushNotesRegister;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.FacebookSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.Tracking;
import com.galtatec.PhotoApp.Common.Views.Dialogs.SupportDialog;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Launch.V1.Launch;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.CreateOrLogin.LoginView;
import com.galtatec.PhotoApp.Features.Launch.V1.Views.FacebookBridgeDialog;
import com.galtatec.PhotoApp.R;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;

import io.branch.referral.Branch;

public class LaunchLoginActivity extends AbstractActivity {

    // FACEBOOK BRIDGE
    // We need data from Facebook in order to create user account, but for existing
    // accounts, we need the user password. The FacebookBridge prompts for password that
    // is still needed in order to create the account.
    protected FacebookBridgeDialog facebookBridgeDialog;

    //HELPERS
    protected FacebookHelper facebookHelper;
    protected SupportDialog supportDialog;

    // LOGIN
    protected LoginHelper loginHelper;
    /**
     * Built in onCreate, after super.onCreate, because its constructor takes toolKit; it must
     * exist before loginHelper is constructed, which receives it.
     */
    protected StandardLoginListener STANDARD_LOG_IN_LISTENER;
    protected LoginView loginView;
    /**
     * flMain is the root attached to the content view, llMain is the vertical column inside it,
     * and flContent is the last slot of that column and hosts the LoginView.
     */
    protected FrameLayout flMain, flSupport, flContent;
    protected LinearLayout llMain;
    protected ImageView logoImg, imgBg;
    protected Icon iconSupport;

    protected RelativeLayout rlFbConnect;
    protected TextView tvFb;
    protected Icon rightArrowFb;

    /**
     * Runs after the user types a password into the bridge dialog, which is only shown from
     * onFacebookNeedsPassword. The same Facebook user and token are resent with that password, and
     * the answer again arrives at STANDARD_LOG_IN_LISTENER.
     */
    protected  FacebookBridgeDialog.FacebookBridgeListener BRIDGE_LISTENER = new FacebookBridgeDialog.FacebookBridgeListener() {
        @Override
        public void onPasswordEntered(String oauthPassword, FacebookUser facebookUser, AccessToken accessToken) {
            startLoad();
            loginHelper.loginFacebook(facebookUser, accessToken, oauthPassword);
        }
    };

    /**
     * The spinner starts at once on the click. The manager is created on every tap before
     * login_facebook is called, and the outcome is reported to FACEBOOK_LISTENER.
     */
    private View.OnClickListener FB_LOGIN_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startLoad();
            Run.now(new Runnable() {
                @Override public void run() {
                    FacebookManager.create_manager(LaunchLoginActivity.this);
                    FacebookManager.login_facebook(LaunchLoginActivity.this, FACEBOOK_LISTENER);
                }
            });
        }
    };

    /**
     * FACEBOOK LOGIN
     */
    private FacebookManager.FacebookListener FACEBOOK_LISTENER = new FacebookManager.FacebookListener() {
        // The access code and user ID passed here are not used. The flow moves on only when
        // get_basic_info leads to onUserRetrieved.
        @Override
        public void onLoginSuccess(String accessCode, String userId) {
            Log.d("Photo.Debug.LogIn", "onLogicSuccess Listener");
            FacebookManager.get_basic_info();
        }

        @Override
        public void onUserRetrieved(FacebookUser facebookUser, AccessToken accessToken) {
            // A null user means no profile came back, so the spinner is stopped and an error toast
            // is shown. Otherwise the first attempt sends a null password; the server then either
            // signs in or calls onFacebookNeedsPassword.
            if (facebookUser != null) {
                loginHelper.loginFacebook(facebookUser, accessToken, null);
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
        public void onFailedLogIn(FacebookException fbe) {
            // Failure and cancel both stop the spinner on the UI thread, so the screen is not left
            // in a loading state.
            Run.ui(new Runnable() { @Override public void run() { stopLoad(); toolKit.longToast("Error logging in with Facebook"); } });
        }

        @Override
        public void onSharedStatus(boolean bShared) {
            // Used for sharing statuses. Ignore for now
        }

        @Override
        public void onUserCanceledLogin() {
            Run.ui(new Runnable() { @Override public void run() { stopLoad(); } });
        }
    };


    private FacebookHelper.FacebookListener FACEBOOK_LOGIN_LISTENER = new FacebookHelper.FacebookListener() {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every success branch in this listener ends the same way: it stops the spinner and starts
        // LaunchSwitchEventActivity on the UI thread.
        STANDARD_LOG_IN_LISTENER = new StandardLoginListener(toolKit) {
            @Override
            public void onSignedIn(final OauthSignInServerCall serverCall) {

                Log.d("Photo.Debug.LogIn", "On Signed IN!");
                // The user ID and OAuth token are stored, and the user is initialised, before the
                // data probes below, so those probes run only after the new login is saved.
                StaticData.setLogin(toolKit.context, serverCall.getUserID(), serverCall.getOauthToken());

                StaticData.initUser(toolKit);
                // Only the password route sets the Branch identity; onFacebookSignIn does not.
                Branch.getInstance().setIdentity(serverCall.getUserID());

                // A call with a null listener is used as a probe: a null result means the data is
                // not there yet, and the call with a listener is then made. The four branches
                // cover each cached or missing pair. For example, if the user is cached but the
                // events are not, only the events are fetched, then navigation happens.
                if (StaticData.userData().getUser(toolKit, null) == null) {
                    StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            // The loaded user passed to this callback is ignored; only the events
                            // are checked again before navigating.
                            if (StaticData.userData().getUserEvents(toolKit, null) == null) {
                                StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                                    @Override
                                    public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                        Run.ui(new Runnable() {
                                            @Override
                                            public void run() {
                                                LaunchLoginActivity.this.stopLoad();
                                                LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                                            }
                                        });
                                    }
                                });
                            } else {
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        LaunchLoginActivity.this.stopLoad();
                                        LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                                    }
                                });
                            }
                        }
                    });
                } else if (StaticData.userData().getUserEvents(toolKit, null) == null){
                    StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    LaunchLoginActivity.this.stopLoad();
                                    LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                                }
                            });
                        }
                    });
                } else {
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            LaunchLoginActivity.this.stopLoad();
                            LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                        }
                    });
                }
            }

            @Override
            public void onFacebookSignIn(FacebookSignInServerCall serverCall) {
                // Does the same store, load and navigate sequence as onSignedIn, but reads the ID
                // and token through this server call's own getters.
                Log.d("Photo.Debug.LogIn", "onFacebookSignIn callback do the stuffs here");

                StaticData.setLogin(toolKit.context, serverCall.getUserId(), serverCall.getOAuthToken());
                StaticData.initUser(toolKit);

                if (StaticData.userData().getUser(toolKit, null) == null) {
                    StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            if (StaticData.userData().getUserEvents(toolKit, null) == null) {
                                StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                                    @Override
                                    public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                                        Run.ui(new Runnable() {
                                            @Override
                                            public void run() {
                                                LaunchLoginActivity.this.stopLoad();
                                                LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                                            }
                                        });
                                    }
                                });
                            } else {
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        LaunchLoginActivity.this.stopLoad();
                                        LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                                    }
                                });
                            }
                        }
                    });
                } else if (StaticData.userData().getUserEvents(toolKit, null) == null){
                    StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    LaunchLoginActivity.this.stopLoad();
                                    LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                                }
                            });
                        }
                    });
                } else {
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            LaunchLoginActivity.this.stopLoad();
                            LaunchLoginActivity.this.startFresh(LaunchSwitchEventActivity.class);
                        }
                    });
                }
            }

            @Override
            public void onFacebookSignInFailed(FacebookSignInServerCall serverCall) {
                // Only the spinner is stopped; no message is shown from this callback.
                Log.d("Photo.Debug.LogIn", "Facebook SignInFailed");
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        LaunchLoginActivity.this.stopLoad();
                    }
                });
            }

            @Override
            public void onFacebookNeedsPassword(FacebookSignInServerCall serverCall, final FacebookUser facebookUser, final AccessToken accessToken) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        LaunchLoginActivity.this.stopLoad();
                        facebookBridgeDialog.show(facebookUser.getEmail(), facebookUser, accessToken);
                    }
                });
            }
        };

        // ACTION_LISTENER is declared further down, but it is a field initializer, so it is
        // already set when onCreate runs and is not null for LoginView.
        facebookBridgeDialog = new FacebookBridgeDialog(toolKit, BRIDGE_LISTENER);
        facebookHelper = new FacebookHelper(toolKit, FACEBOOK_LOGIN_LISTENER);
        loginHelper = new LoginHelper(STANDARD_LOG_IN_LISTENER, toolKit);
        loginView = new LoginView(toolKit, ACTION_LISTENER);

        flMain = toolKit.newFrameLayout();
        llMain = toolKit.newLinearLayout();
        // -1 and -2 in these params calls are the values of the Android MATCH_PARENT and
        // WRAP_CONTENT constants.
        llMain.setLayoutParams(LayoutHelper.paramsF(-1, -1));
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.setOrientation(LinearLayout.VERTICAL);

        flContent = toolKit.newFrameLayout();
        flContent.setLayoutParams(LayoutHelper.paramsL(-1, -1));

        // One transition object is shared by all three containers, so the views removed and
        // re-added in the keyboard hooks animate in each of them.
        LayoutTransition layoutTransition = new StandardLayoutTransition(toolKit);
        flContent.setLayoutTransition(layoutTransition);
        llMain.setLayoutTransition(layoutTransition);
        flMain.setLayoutTransition(layoutTransition);

        imgBg = new ImageView(toolKit.context);
        imgBg.setImageResource(R.drawable.general_background);
        imgBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgBg.setLayoutParams(LayoutHelper.paramsF(-1, -1));

        logoImg = new ImageView(toolKit.context);
        logoImg.setImageResource(R.drawable.intro_logo);
        logoImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo size and margins go through toolKit.size, so the numbers 154, 58, 24 and 135
        // are scaled before use.
        logoImg.setLayoutParams(LayoutHelper.paramsL(toolKit.size(154), toolKit.size(58), 0, toolKit.size(24), 0, toolKit.size(135)));

        rlFbConnect = new RelativeLayout(toolKit.context);
        rlFbConnect.setLayoutParams(LayoutHelper.paramsL(-1, toolKit.size(60)));
        rlFbConnect.setBackgroundColor(Color.WHITE);
        // The whole white row is the click target, not just its text or arrow.
        rlFbConnect.setOnClickListener(FB_LOGIN_CLICK);

        tvFb = new TextView(toolKit.context);
        tvFb.setTypeface(Font.LIGHT.get(toolKit.context));
        tvFb.setTextColor(Color.parseColor("#FFA5338B"));
        tvFb.setGravity(Gravity.CENTER);
        tvFb.setText(toolKit.resources.getString(R.string.connect_with_fb));
        // COMPLEX_UNIT_PX makes the size raw pixels, so any scaling comes from toolKit.dim.size.
        tvFb.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.dim.size(25));
        tvFb.setLayoutParams(LayoutHelper.paramsR(-2, -1, RelativeLayout.CENTER_IN_PARENT));
        rlFbConnect.addView(tvFb);

        rightArrowFb = new Icon(toolKit.context, R.string.personaliondemand_right_arrow, Color.parseColor("#FFA5338B"));
        rightArrowFb.setLayoutParams(LayoutHelper.paramsR(toolKit.size(23), toolKit.size(23), 0, 0, toolKit.size(15), 0, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL));
        rlFbConnect.addView(rightArrowFb);

        // Child order is logo at index 0, Facebook row at 1, content at 2. The keyboard hooks
        // depend on this: they re-insert the row at 0 and then the logo at 0, which puts the logo
        // first again.
        llMain.addView(logoImg);
        llMain.addView(rlFbConnect);
        llMain.addView(flContent);

        flContent.addView(loginView.getView()); // Refactor to be a fragment

        // The background is added first so it is drawn beneath the column.
        flMain.addView(imgBg);
        flMain.addView(llMain);


        supportDialog = new SupportDialog(toolKit);
        flSupport = toolKit.newFrameLayout();
        iconSupport = toolKit.newIcon();
        iconSupport.setTextColor(Color.WHITE);
        iconSupport.setText(R.string.personaliondemand_question);
        // The support button is a 44-unit square pinned to the top right. It is added after
        // llMain, so it is drawn on top of the column and receives touches there.
        flSupport.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.size(44), toolKit.dim.size(44), Gravity.TOP | Gravity.RIGHT));
        iconSupport.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.size(20), toolKit.dim.size(20), Gravity.CENTER));
        flSupport.addView(iconSupport);
        flMain.addView(flSupport);
        flSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.show();
            }
        });
        // The screen is attached to the content view held by toolKit rather than through
        // setContentView.
        toolKit.contentView.getContentView().addView(flMain);
        Tracking.analyticsScreenView(getApplicationContext(), "ExistingUserLoginFromWelcome");
    }

    /**
     * The spinner starts before the request; the result comes back through
     * STANDARD_LOG_IN_LISTENER.
     */
    private void login(String userName, String password, String deviceAuthCode) {

        Log.d("Photo.Debug.LogIn", "LOGIN CALLED!");
        startLoad();
        loginHelper.login(userName, password, deviceAuthCode);
    }

    @Override
    public void onBeforeKeyboardLowered() {
        // ViewGroup.removeView does nothing for a view that is not a child, so removing the rows
        // again while they are already hidden is harmless. Any exception from loginView is
        // swallowed.
        try {
            loginView.beforeLowered();
            llMain.removeView(rlFbConnect);
            llMain.removeView(logoImg);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAfterKeyboardLoweredDelayed() {
        // addView throws IllegalStateException for a view that already has a parent. If the rows
        // are already in place, the empty catch swallows that, and loginView.afterLowered is
        // skipped in that case.
        try {
            llMain.addView(rlFbConnect, 0);
            llMain.addView(logoImg, 0);
            loginView.afterLowered();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBeforeKeyboardRaised() {
        try {
            loginView.beforeRaised();
            llMain.removeView(rlFbConnect);
            llMain.removeView(logoImg);
        } catch (Exception e) {
        }
    }

    /**
     * Only the lowered hook puts the logo and Facebook row back, so they stay hidden while the
     * keyboard is up.
     */
    @Override
    public void onAfterKeyboardRaisedDelayed() {
        try {
            loginView.afterRaised();
        } catch (Exception e) {
        }
    }

    protected Launch.CreateOrLoginActionListener ACTION_LISTENER = new Launch.CreateOrLoginActionListener() {
        @Override
        public void onAction(Launch.CreateOrLoginAction action, Object data) {
            switch (action) {
                case PERFORM_LOGIN:
                    // PERFORM_LOGIN expects a String array of username then password. Anything
                    // else, or an array shorter than two, is ignored with no message, and extra
                    // elements are dropped.
                    if (data != null && data instanceof String[]) {
                        String[] setupValues = (String[]) data;
                        if (setupValues.length >= 2) {
                            String userName = setupValues[0];
                            String password = setupValues[1];
                            // The device code is read through PushNotesRegister.getUDIDNoRegister
                            // and is sent with the credentials.
                            String deviceAuthCode = PushNotesRegister.getUDIDNoRegister();
                            login(userName, password, deviceAuthCode);
                        }
                    }
                    break;
                case SHOW_FORGOT_PASSWORD:
                    // SHOW_FORGOT_PASSWORD expects the email as a String. A blank value shows the
                    // no-email toast, and a malformed one shows the invalid-email toast; both
                    // return before any request is made.
                    if (data != null && data instanceof String) {
                        String email = (String)data;

                        if (!StringUtil.isGoodString(email)) {
                            toolKit.shortToast(R.string.validation_no_email);
                            return;
                        } else if (!StringUtil.validEmail(email)) {
                            toolKit.shortToast(R.string.validation_invalid_email);
                            return;
                        }

                        toolKit.shortToast(R.string.creating_your_account); // TOOD: Replace forgot password string here

                        final String finalEmail = email;
                        Run.now(new Runnable() {
                            @Override
                            public void run() {
                                // The request is made with a null second argument. Its
                                // isCallSuccessful result picks which of the two toasts is shown
                                // afterwards.
                                boolean success = UserController.forgotPassword(finalEmail, null).isCallSuccessful();
                                toolKit.shortToast(success ? R.string.forgot_password_emailed : R.string.forgot_password_general_failure); // TOOD: Replace forgot password string here
                            }
                        });
                    }
            }
        }
    };
}

/*
 * Checks sign-up input, asks UserController to add the user, and reports every outcome through
 * CreateListener. createUser stores its arguments in fields, clears the previous server calls, and
 * either reports the validation error at once or starts the add request inside Run.now.
 * USER_LISTENER handles the add result. When the account already exists, it calls
 * OauthController.signIn with the stored email, password and udid, and OAUTH_LISTENER reports that
 * sign-in together with the saved add call. The callbacks read the shared fields, so a second
 * createUser before the first finishes replaces the credentials the sign-in step uses.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthAccessTokenServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthController;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserAddServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;

public class UserCreateHelper {



    /**
     * Receives the results; the validation and failure callbacks are guarded against null, so it
     * may be null there.
     */
    protected final CreateListener listener;

    /**
     * Supplies the resources that validate builds its error messages from.
     */
    protected final ToolKit toolKit;

    public UserCreateHelper(CreateListener listener, ToolKit toolKit) {
        this.listener = listener;
        this.toolKit = toolKit;
    }


    /**
     * Kept after createUser returns because the sign-in fallback needs email, password and udid
     * long after the call that supplied them.
     */
    protected String full_name;
    protected String email;
    protected String password;
    protected String event_id;
    protected String udid;

    /**
     * Latest responses; they are reset on each createUser so a new attempt never reports a
     * previous attempt's calls.
     */
    protected UserAddServerCall userAddServerCall;
    protected OauthSignInServerCall oauthSignInServerCall;

    /**
     * Returns at once; the result arrives later through one of the CreateListener methods.
     */
    public void createUser(final String full_name, final String email, final String password, final String event_id, final String udid) {
        userAddServerCall = null;
        oauthSignInServerCall = null;
        this.full_name = full_name;
        this.email = email;
        this.password = password;
        this.event_id = event_id;
        this.udid = udid;

        // Null means every check passed; otherwise this holds the message for the first failed
        // rule.
        final String errorMessage = validate(full_name, email, password);
        if (errorMessage != null) {
            if (listener != null) {
                listener.onFailedValidation(errorMessage);
            }
        } else {
            // The add request runs through Run.now, and its result returns through USER_LISTENER
            // rather than to this method.
            Run.now(new Runnable() {
                @Override
                public void run() {
                    UserController.userAdd(full_name, email, password, event_id, udid, USER_LISTENER);
                }
            });
        }
    }

    /**
     * Checks run in a fixed order (name, then email, then password) and the first failure wins.
     * For example, a 31-character name returns the over-30 message even when the email and
     * password are also bad.
     */
    private String validate(String full_name, String email, String password) {
        if (!StringUtil.isGoodString(full_name)) {
            return toolKit.resources.getString(2131165318);
        }
        // Limits are name at most 30, email at most 256 and password 6 to 255 characters
        // inclusive. Each message joins resource strings with the limit written as text, so a
        // 5-character password gets the message containing "6".
        if (full_name.length() > 30) {
            return toolKit.resources.getString(2131165307) + toolKit.resources.getString(2131165311) + "30" + toolKit.resources.getString(2131165312);
        }
        if (!StringUtil.isGoodString(email)) {
            return toolKit.resources.getString(2131165316);
        }
        if (!StringUtil.validEmail(email)) {
            return toolKit.resources.getString(2131165317);
        }
        if (email.length() > 256) {
            return toolKit.resources.getString(2131165306) + toolKit.resources.getString(2131165311) + "256" + toolKit.resources.getString(2131165312);
        }
        if (!StringUtil.isGoodString(password)) {
            return toolKit.resources.getString(2131165315);
        }
        if (password.length() < 6) {
            return toolKit.resources.getString(2131165308) + toolKit.resources.getString(2131165320) + "6" + toolKit.resources.getString(2131165321);
        }
        if (password.length() > 255) {
            return toolKit.resources.getString(2131165308) + toolKit.resources.getString(2131165311) + "255" + toolKit.resources.getString(2131165312);
        }
        return null;
    }




    /**
     * Handles only the ADD call; any other Call value falls through the switch and is ignored.
     */
    private final UserController.UserListener USER_LISTENER = new UserController.UserListener() {
        @Override
        public void onServerCall(UserController.Call which, ServerCall serverCall) {
            switch (which) {
                case ADD:
                    if (serverCall != null && serverCall instanceof UserAddServerCall) {
                        userAddServerCall = (UserAddServerCall) serverCall;

                        if (userAddServerCall.isCallSuccessful()) {
                            listener.onCreated(userAddServerCall, null);
                        } else if (userAddServerCall.alreadyExists()) {
                            OauthController.signIn(email, password, udid, OAUTH_LISTENER);
                        } else {
                            // Status code 5 is reported with the noConnection flag set to true.
                            // The return stops the general failure report below from firing a
                            // second time.
                            switch (userAddServerCall.getStatusCode()) {
                                case 5:
                                    if (listener != null) {
                                        listener.onCreateFailed(userAddServerCall, true);
                                    }
                                    return;
                            }
                            if (listener != null) {
                                listener.onCreateFailed(userAddServerCall, false);
                            }
                        }
                    } else {
                        // A missing response, or one of another type, is reported as a failure
                        // with no call object.
                        if (listener != null) {
                            listener.onCreateFailed(null, false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Handles only SIGN_IN. It passes along the stored add call, so the listener sees both the
     * rejected add and the sign-in result.
     */
    private final OauthController.OauthListener OAUTH_LISTENER = new OauthController.OauthListener() {
        @Override
        public void onServerCall(OauthController.Call which, ServerCall serverCall) {
            switch (which) {
                case SIGN_IN:
                    if (serverCall != null) {
                        oauthSignInServerCall = (OauthSignInServerCall) serverCall;
                        if (serverCall.isCallSuccessful()) {
                            listener.onCreateFailedExistsSignInPassed(userAddServerCall, oauthSignInServerCall);
                        } else {
                            if (listener != null) {
                                listener.onCreateFailedExistsSignInFailed(userAddServerCall, oauthSignInServerCall);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onCreateFailedExistsSignInFailed(userAddServerCall, null);
                        }
                    }
                    break;
            }
        }
    };




    public interface CreateListener {
        void onFailedValidation(String message);
        void onCreated(UserAddServerCall userAddServerCall, OauthAccessTokenServerCall oauthAccessTokenServerCall);
        void onCreateFailed(UserAddServerCall userAddServerCall, boolean noConnection);

        void onCreateFailedExistsSignInFailed(UserAddServerCall userAddServerCall, OauthSignInServerCall oauthSignInServerCall);
        void onCreateFailedExistsSignInPassed(UserAddServerCall userAddServerCall, OauthSignInServerCall oauthSignInServerCall);
    }
}

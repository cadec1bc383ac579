/*
 * Static entry points for the account endpoints. Each one picks a ServerCall subclass, fills it
 * from its arguments and hands it to make. make tags the outcome with a Call constant, so one
 * listener can serve several calls and tell the replies apart. Both the listener and the caller
 * receive the same call object, and that object carries the outcome.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;

import java.io.File;
import java.util.List;

/**
 * Account calls: each builds its call, runs it through JSONFactoryV2, notifies the listener and
 * returns the call whether or not it succeeded.
 */
public class UserController {
    /**
     * Tags the entry point that produced a call. Several entry points share one call type: the
     * five form updates all build a UserUpdateServerCall, and UPDATE_PICTURE and REVIEW both build
     * a UserFileServerCall. The tag is the only way a listener can separate them.
     */
    public enum Call {
        GET,
        MY_EVENTS,
        PROFILES,
        JOIN_EVENT,
        REMOVE_EVENT,
        ADD,
        FORGOT_PASSWORD,
        UPDATE_NAME,
        UPDATE_EMAIL,
        UPDATE_PICTURE,
        CHANGE_PASSWORD,
        REVIEW,
        BRIDGE_FACEBOOK
    }

    /**
     * Receives the finished call even when makeCall threw, so the call's own status, not the
     * notification itself, tells whether it succeeded.
     */
    public static interface UserListener {
        void onServerCall(Call which, ServerCall serverCall);
    }

    /**
     * Exceptions from makeCall are logged and swallowed. The listener runs in the finally block
     * before the return, so it is notified on failure too. A null listener only skips that
     * notification.
     */
    protected static <T extends ServerCall> T make(T call, Call which, UserListener listener) {
        try {
            JSONFactoryV2.makeCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(which, call);
        }
        return call;
    }

    public static UserGetServerCall user(String user_id, String oauth_token, UserListener listener) {
        return make(new UserGetServerCall(user_id, oauth_token), Call.GET, listener);
    }

    public static MyEventsServerCall myEvents(UserListener listener) {
        return make(new MyEventsServerCall(), Call.MY_EVENTS, listener);
    }

    public static UserProfileServerCall profiles(List<String> user_ids, UserListener listener) {
        return make(new UserProfileServerCall(user_ids), Call.PROFILES, listener);
    }

    public static JoinEventServerCall joinEvent(String access_code, UserListener listener) {
        // Same as the three-argument form with a null oauth_token.
        return joinEvent(access_code, null, listener);
    }

    public static JoinEventServerCall joinEvent(String access_code, String oauth_token, UserListener listener) {
        return make(new JoinEventServerCall(access_code, oauth_token), Call.JOIN_EVENT, listener);
    }

    public static RemoveEventServerCall removeEvent(String event_id, UserListener listener) {
        return make(new RemoveEventServerCall(event_id), Call.REMOVE_EVENT, listener);
    }

    public static UserAddServerCall userAdd(String full_name, String email, String password, String event_id, String udid, UserListener listener) {
        return make(new UserAddServerCall(full_name, email, password, event_id, udid), Call.ADD, listener);
    }

    public static ServerCall forgotPassword(String email, UserListener listener) {
        // The varargs after the action alternate parameter name and value, so "email" is the name
        // and email is its value.
        return make(new UserUpdateServerCall("forgot_password", "email", email), Call.FORGOT_PASSWORD, listener);
    }

    public static ServerCall updateEmail(String email, UserListener listener) {
        return make(new UserUpdateServerCall("update_email", "email", email), Call.UPDATE_EMAIL, listener);
    }

    public static ServerCall changePassword(String old_password, String new_password, UserListener listener) {
        // Both names contain "password", so UserUpdateServerCall passes true as the third
        // StringParameter argument for each of them.
        return make(new UserUpdateServerCall("change_password", "old_password", old_password, "new_password", new_password), Call.CHANGE_PASSWORD, listener);
    }

    public static ServerCall updateName(String first_name, String last_name, UserListener listener) {
        return make(new UserUpdateServerCall("update", "first_name", first_name, "last_name", last_name), Call.UPDATE_NAME, listener);
    }

    public static ServerCall updateProfilePic(File userfile, UserListener listener) {
        // With a null subject, no subject parameter is sent. If the file is null or does not
        // exist, the request is still made, but without a userfile part.
        return make(new UserFileServerCall("update_profile_pic", null, userfile), Call.UPDATE_PICTURE, listener);
    }

    public static ServerCall review(String subject, File body, UserListener listener) {
        // The review body goes up as a file part, with the subject as a separate string part.
        return make(new UserFileServerCall("review", subject, body), Call.REVIEW, listener);
    }

    public static ServerCall bridgeFacebook(String fb_id, String fb_token, String fb_email, String fb_relationship_status, UserListener listener) {
        // Four name/value pairs, eight strings in all; UserUpdateServerCall reads them two at a
        // time.
        return make(new UserUpdateServerCall("bridge_facebook", "fb_id", fb_id, "fb_token", fb_token, "fb_email", fb_email, "fb_relationship_status", fb_relationship_status), Call.BRIDGE_FACEBOOK, listener);
    }
}

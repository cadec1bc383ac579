/*
 * Runs the two sign-in calls: it builds the call, runs it through makeCall, and logs and swallows
 * any exception. It then tells the listener which call finished and returns the call itself.
 * Callers judge the outcome from the returned call, not from an exception.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Oauth;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;

/**
 * Sign-in calls; the listener is notified and the call returned whether or not it succeeded.
 */
public class OauthController {
    public enum Call {
        SIGN_IN,
        FB_SIGN_IN
    }

    public static interface OauthListener {
        void onServerCall(Call which, ServerCall serverCall);
    }

    public static OauthSignInServerCall signIn(String email, String password, String udid, OauthListener listener) {
        OauthSignInServerCall call = new OauthSignInServerCall(email, password, udid);

        // The listener runs in finally, so it is told even when makeCall throws, and before the
        // call is returned.
        try {
            JSONFactoryV2.makeCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.SIGN_IN, call);
        }
        return call;
    }

    public static FacebookSignInServerCall signInFB(String fb_id, String fb_token, String email, String fb_relationship_status, String password, OauthListener listener) {
        FacebookSignInServerCall call = new FacebookSignInServerCall(fb_id, fb_token, email, fb_relationship_status, password);

        // Same order as signIn, reported as FB_SIGN_IN.
        try {
            JSONFactoryV2.makeCall(call);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.FB_SIGN_IN, call);
        }
        return call;
    }
}

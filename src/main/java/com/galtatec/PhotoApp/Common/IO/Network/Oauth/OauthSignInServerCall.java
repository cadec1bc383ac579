/*
 * Posts e-mail, password and device id to sign in. After a successful call, generate parses the
 * user id and token with Gson. The getters return null until that parse succeeds, while
 * isWrongEmailPassword reads only the status code, so it works even when nothing was parsed.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Oauth;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

/**
 * Signs in with e-mail and password.
 */
public class OauthSignInServerCall extends ServerCall {
    protected OauthJSONResponse oauthJSONResponse;

    public OauthSignInServerCall(String email, String password, String udid) {
        url = "https://api.eventshare.example/api/oauth/signin";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("email", email));
        // The password goes in with the extra true flag, as in the other calls that send a
        // password.
        parameters.add(new StringParameter("password", password, true));
        parameters.add(new StringParameter("device_id", udid));
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            try {
                oauthJSONResponse = new Gson().fromJson(response.rawResponse, OauthJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public String getUserID() {
        return oauthJSONResponse != null ? oauthJSONResponse.user_id : null;
    }

    public String getOauthToken() {
        return oauthJSONResponse != null ? oauthJSONResponse.oauth_token : null;
    }

    /**
     * Status code 2: the e-mail and password do not match an account.
     */
    public boolean isWrongEmailPassword() {
        // Reads the status code, so it does not depend on the reply having been parsed.
        return getStatusCode() == 2;
    }

    /**
     * Also used by FacebookSignInServerCall, so both sign-ins read the same reply fields.
     */
    public static class OauthJSONResponse {
        public String user_id;
        public String oauth_token;
    }
}

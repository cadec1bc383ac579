package com.galtatec.PhotoApp.Common.IO.Network.Oauth;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

/**
 * Signs in with a Facebook identity; an account that already owns the e-mail needs its password
 * once to be linked.
 */
public class FacebookSignInServerCall extends ServerCall {
    protected OauthSignInServerCall.OauthJSONResponse oauthJSONResponse;

    public FacebookSignInServerCall(String fb_id, String fb_token, String email, String fb_relationship_status, String password) {
        url = "https://api.eventshare.example/api/oauth/signin_facebook";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("fb_id", fb_id));
        parameters.add(new StringParameter("fb_token", fb_token, true));
        parameters.add(new StringParameter("email", email));
        parameters.add(new StringParameter("fb_relationship_status", fb_relationship_status));
        parameters.add(new StringParameter("password", password, true));
    }

    @Override
    public void generate() {
        // Only a successful reply is parsed; otherwise both getters return null.
        if (isCallSuccessful()) {
            try {
                // Same reply shape as the e-mail sign-in.
                oauthJSONResponse = new Gson().fromJson(response.rawResponse, OauthSignInServerCall.OauthJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public String getUserId() {
        return oauthJSONResponse != null ? oauthJSONResponse.user_id : null;
    }

    public String getOAuthToken() {
        return oauthJSONResponse != null ? oauthJSONResponse.oauth_token : null;
    }

    /**
     * Status code 2: the e-mail belongs to an account that is not yet linked, so its password is
     * asked for.
     */
    public boolean needsPassword() {
        return getStatusCode() == 2;
    }
}

/*
 * Requests one user by id, sending the token as an explicit parameter. Once the call has
 * succeeded, generate parses the raw reply with Gson into a wrapper, and getUserJSON exposes that
 * wrapper's user field.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.google.gson.Gson;

/**
 * Fetches one user with the token given, which may be older than the session's.
 */
public class UserGetServerCall extends ServerCall {
    protected UserGetJSONResponse userGetJSONResponse;

    public UserGetServerCall(String user_id, String oauth_token) {
        url = "https://api.eventshare.example/api/user/";
        wrap = true;

        parameters.add(new StringParameter("id", user_id));
        parameters.add(new StringParameter("oauth_token", oauth_token));
    }

    @Override
    public void generate() {
        // Parses only a successful call. A parse failure is logged and leaves userGetJSONResponse
        // null, so getUserJSON then returns null, just as it does for a failed call.
        if (isCallSuccessful()) {
            try {
                userGetJSONResponse = new Gson().fromJson(response.rawResponse, UserGetJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public User.UserJSON getUserJSON() {
        return userGetJSONResponse != null ? userGetJSONResponse.user : null;
    }

    /**
     * Matches a reply shaped as an object with a single user field.
     */
    public static class UserGetJSONResponse {
        public User.UserJSON user;
    }
}

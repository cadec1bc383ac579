/*
 * Posts the new account's details, then parses the reply with Gson even when the call failed. That
 * way the status list is there for alreadyExists, which reports a taken e-mail. The user id and
 * token getters return null when nothing was parsed. Any parse failure is logged and leaves the
 * response null.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.File.GSON.StatusJSON2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

import java.util.List;

/**
 * Creates an account, optionally joining an album; the reply is parsed whatever its status so a
 * taken e-mail can be told apart.
 */
public class UserAddServerCall extends ServerCall {
    protected UserAddJSONResponse userAddJSONResponse;

    public UserAddServerCall(String full_name, String email, String password, String event_id, String udid) {
        url = "https://api.eventshare.example/api/user/add";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("full_name", full_name));
        parameters.add(new StringParameter("email", email));
        // The password goes in with the extra true flag, as in the sign-in calls.
        parameters.add(new StringParameter("password", password, true));
        parameters.add(new StringParameter("event_id", event_id));
        parameters.add(new StringParameter("device_id", udid));
    }

    @Override
    public void generate() {
        // Unlike the other calls, parsing is not gated on isCallSuccessful, so error replies are
        // read too.
        try {
            userAddJSONResponse = new Gson().fromJson(response.rawResponse, UserAddJSONResponse.class);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    public String getUserID() {
        return userAddJSONResponse != null ? userAddJSONResponse.user_id : null;
    }

    public String getOauthToken() {
        return userAddJSONResponse != null ? userAddJSONResponse.oauth_token : null;
    }

    /**
     * Status code 5 with substatus ALREADY_EXISTS, as for a duplicate album.
     */
    public boolean alreadyExists() {
        // Only the first status entry is checked, with case-insensitive matches. For example, code
        // 5 with substatus ALREADY_EXISTS gives true, while code 5 with no substatus gives false.
        return userAddJSONResponse != null && userAddJSONResponse.status != null && !userAddJSONResponse.status.isEmpty()
                && "5".equalsIgnoreCase(userAddJSONResponse.status.get(0).code)
                && userAddJSONResponse.status.get(0).substatus != null
                && "ALREADY_EXISTS".equalsIgnoreCase(userAddJSONResponse.status.get(0).substatus.code);
    }

    /**
     * The status list is part of the parsed body here, which is why alreadyExists can read it.
     */
    public static class UserAddJSONResponse {
        public List<StatusJSON2> status;
        public String user_id;
        public String oauth_token;
    }
}

/*
 * Posts an access code and optional token to join an album. Only after a successful call does
 * generate parse the reply for the album id. getEventId returns null until that parse succeeds,
 * while noDataFound reads only the status code.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

/**
 * Joins the album with the given access code; the token, when given, goes before the session's.
 */
public class JoinEventServerCall extends ServerCall {
    protected JoinEventJSONResponse joinEventJSONResponse;

    public JoinEventServerCall(String access_code, String oauth_token) {
        url = "https://api.eventshare.example/api/user/join_event";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("access_code", access_code));
        // The token is always added, even when null.
        parameters.add(new StringParameter("oauth_token", oauth_token));
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            try {
                joinEventJSONResponse = new Gson().fromJson(response.rawResponse, JoinEventJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public String getEventId() {
        return joinEventJSONResponse != null ? joinEventJSONResponse.event_id : null;
    }

    /**
     * Status code 4: no album has that access code.
     */
    public boolean noDataFound() {
        // Reads the status code, so it works on a failed call whose reply was not parsed.
        return getStatusCode() == 4;
    }

    /**
     * Gson reads the joined album's id into event_id.
     */
    public static class JoinEventJSONResponse {
        public String event_id;
    }
}

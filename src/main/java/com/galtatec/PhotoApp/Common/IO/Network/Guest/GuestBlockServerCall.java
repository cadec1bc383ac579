/*
 * Builds the request that blocks a user within an event. Unlike the other guest calls, it targets
 * the user block endpoint, and the user id goes under block_user_id.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class GuestBlockServerCall extends ServerCall {

    private GuestBlockResponseJSON guestBlockResponseJSON;

    public GuestBlockServerCall(String event_id, String user_id) {
        super.url = "https://api.eventshare.example/api/user/block";
        super.parameters.add(new StringParameter("event_id", event_id));
        super.parameters.add(new StringParameter("block_user_id", user_id));
        super.wrap = true;
        super.callType = 1;
    }

    @Override
    public void generate() {
        // Gson parses the raw body only for a successful call. GuestBlockResponseJSON declares no
        // fields, so the parsed result carries no data.
        if (isCallSuccessful()) {
            Gson gson = new Gson();
            guestBlockResponseJSON = gson.fromJson(super.response.rawResponse, GuestBlockResponseJSON.class);
        }
    }

    public static class GuestBlockResponseJSON {
    }

}

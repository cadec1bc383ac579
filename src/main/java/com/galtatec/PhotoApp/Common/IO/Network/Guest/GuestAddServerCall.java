/*
 * Builds the request that invites people to an event by email, optionally as admins.
 * GuestController.add runs it synchronously and then hands it to the listener as ADD.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class GuestAddServerCall extends ServerCall {

    private GuestAddResponseJSON guestAddResponseJSON;

    public GuestAddServerCall(String event_id, String emails, boolean makeAdmin, int count) {
        super.url = "https://api.eventshare.example/api/guest/add";
        super.callType = 1;
        super.parameters.add(new StringParameter("event_id", event_id));
        super.parameters.add(new StringParameter("emails", emails));
        // The boolean is sent as a string: true gives make_admin="1" and false gives "0".
        super.parameters.add(new StringParameter("make_admin", makeAdmin?"1":"0"));
        super.wrap = true;
    }

    @Override
    public void generate() {
        // The body is parsed only for a successful call, so after a failure the response field
        // stays null.
        if (isCallSuccessful()) {
            Gson gson = new Gson();
            guestAddResponseJSON = gson.fromJson(super.response.rawResponse, GuestAddResponseJSON.class);
        }
    }

    public static class GuestAddResponseJSON {
    }

}

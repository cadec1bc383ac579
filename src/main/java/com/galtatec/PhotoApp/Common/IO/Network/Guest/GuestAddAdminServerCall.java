/*
 * Builds the request that adds a registered user, found by email, as an admin of an event.
 * GuestController.add_admin creates it, runs it through JSONFactoryV2.makeSynchronizedCall and
 * passes it to the listener.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class GuestAddAdminServerCall extends ServerCall {

    private GuestAddAdminResponseJSON guestAddAdminResponseJSON;

    public GuestAddAdminServerCall(String event_id, String admin_email) {
        super.url = "https://api.eventshare.example/api/guest/add_admin";
        super.callType = 1;
        super.parameters.add(new StringParameter("event_id", event_id));
        super.parameters.add(new StringParameter("admin_email", admin_email));
        super.wrap = true;
    }

    @Override
    public void generate() {
        // The body is parsed only after isCallSuccessful(). On a failed call the field keeps its
        // old value, which is null for a fresh call.
        if (isCallSuccessful()) {
            Gson gson = new Gson();
            guestAddAdminResponseJSON = gson.fromJson(super.response.rawResponse, GuestAddAdminResponseJSON.class);
        }
    }

    /**
     * Declares no fields, so Gson ignores every key in the response.
     */
    public static class GuestAddAdminResponseJSON {
    }

}

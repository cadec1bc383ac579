/*
 * Builds the request that removes admin rights from an event admin, who is found by email.
 * GuestController.delete_admin runs it and reports it to the listener as DELETE_ADMIN.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class GuestDeleteAdminServerCall extends ServerCall {

    private GuestDeleteAdminResponseJSON guestDeleteAdminResponseJSON;

    public GuestDeleteAdminServerCall(String event_id, String admin_email) {
        super.url = "https://api.eventshare.example/api/guest/delete_admin";
        super.callType = 1;
        super.wrap = true;
        super.parameters.add(new StringParameter("event_id", event_id));
        super.parameters.add(new StringParameter("admin_email", admin_email));
    }

    @Override
    public void generate() {
        // Only a successful call is parsed. Gson throws on a body that is not valid JSON, and
        // because the target class has no fields, no values are kept.
        if (isCallSuccessful()) {
            Gson gson = new Gson();
            guestDeleteAdminResponseJSON = gson.fromJson(super.response.rawResponse, GuestDeleteAdminResponseJSON.class);
        }
    }

    public static class GuestDeleteAdminResponseJSON {
    }

}

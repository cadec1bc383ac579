/*
 * Builds the request that removes an invitee from an event. GuestController.delete runs it
 * synchronously and passes it on as DELETE.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class GuestDeleteServerCall extends ServerCall {

    private GuestDeleteResponseJSON guestDeleteResponseJSON;

    public GuestDeleteServerCall(String event_id, String user_id) {
        super.url = "https://api.eventshare.example/api/guest/delete";
        super.callType = 1;
        super.parameters.add(new StringParameter("event_id", event_id));
        // The argument named user_id is sent under the key invitee_id.
        super.parameters.add(new StringParameter("invitee_id", user_id));
        super.wrap = true;
    }

    @Override
    public void generate() {
        // The response is parsed only when isCallSuccessful() holds, so the field stays null after
        // a failed call.
        if (isCallSuccessful()) {
            Gson gson = new Gson();
            guestDeleteResponseJSON = gson.fromJson(super.response.rawResponse, GuestDeleteResponseJSON.class);
        }
    }

    public static class GuestDeleteResponseJSON {
    }

}

/*
 * Sends a block request for one invitee of an event, with callType 1 and wrap enabled. generate
 * parses a successful body with Gson.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class InviteeBlockServerCall extends ServerCall
{
    private InviteeBlockResponseJSON inviteeBlockResponseJSON;

    public InviteeBlockServerCall(String event_id, String invitee_id)
    {
        url = "https://backend.snapshare.example/api/invitee/block";
        wrap = true;
        callType = 1;

        parameters.add(new StringParameter("event_id", event_id));
        parameters.add(new StringParameter("invitee_id", invitee_id));
    }

    @Override
    public void generate()
    {
        if(isCallSuccessful())
        {
            Gson gson = new Gson();
            inviteeBlockResponseJSON = gson.fromJson(response.rawResponse, InviteeBlockResponseJSON.class);
        }
    }

    /**
     * Declares no fields, so Gson skips every JSON member and the parsed instance carries no data
     * from the body.
     */
    public static class InviteeBlockResponseJSON{}
}

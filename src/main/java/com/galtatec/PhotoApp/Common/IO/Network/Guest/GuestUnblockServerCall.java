/*
 * Sends an unblock request naming an event and the user to unblock, with callType set to 1 and
 * wrap enabled on the inherited request state. generate parses the body only after
 * isCallSuccessful passes.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

public class GuestUnblockServerCall extends ServerCall
{
    private GuestUnblockResponseJSON guestUnblockResponseJSON;

    public GuestUnblockServerCall(String event_id, String user_id)
    {
        url = "https://backend.snapshare.example/api/user/unblock";
        wrap = true;
        callType = 1;

        parameters.add(new StringParameter("event_id", event_id));
        // The user id goes out under the key block_user_id, not user_id.
        parameters.add(new StringParameter("block_user_id", user_id));
    }

    @Override
    public void generate()
    {
        if(isCallSuccessful())
        {
            Gson gson = new Gson();
            guestUnblockResponseJSON = gson.fromJson(response.rawResponse, GuestUnblockResponseJSON.class);
        }
    }

    public static class GuestUnblockResponseJSON{}
}

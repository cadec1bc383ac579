/*
 * Requests the invitee listing for one event and turns the parsed invited_admins entries into
 * Guest models. The constructor fills the inherited url and parameters with the event id. generate
 * parses response.rawResponse with Gson only when isCallSuccessful reports true, and stores the
 * result in guestJSONResponse, which invited_admins then reads.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Guests.Guest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GuestInviteeServerCall extends ServerCall
{
    private GuestInviteeResponse guestJSONResponse;

    public GuestInviteeServerCall(String eventId)
    {
        url = "https://backend.snapshare.example/api/guest/invitees";
        parameters.add(new StringParameter("event_id", eventId));

        wrap = true;
    }

    @Override
    public void generate()
    {
        if(isCallSuccessful())
        {
            Gson gson = new Gson();
            guestJSONResponse = gson.fromJson(response.rawResponse, GuestInviteeResponse.class);
        }
    }

    public List<Guest> invited_admins()
    {
        ArrayList<Guest> toReturn = new ArrayList<Guest>();
        // Each JSON entry becomes one new Guest, kept in the server's order, so an empty array
        // yields an empty list.
        for(Guest.GuestJSON guestJSON : guestJSONResponse.invited_admins)
        {
            Guest toAdd = new Guest(guestJSON);
            toReturn.add(toAdd);
        }

        return toReturn;
    }

    public static class GuestInviteeResponse
    {
        public List<Guest.GuestJSON> invited_admins;
    }
}

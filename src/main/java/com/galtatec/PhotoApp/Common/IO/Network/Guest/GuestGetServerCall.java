/*
 * Fetches an event's guest lists and exposes them as Guest objects. generate() parses the raw body
 * with Gson into GuestResponseJSON. Its nested GuestListResponse holds four lists matched to JSON
 * keys by field name: admins, registered_guests, not_registered_guests and blocked_users. Each of
 * the four accessors maps one list to new Guest instances, so they must be called only after a
 * successful generate().
 */
package com.galtatec.PhotoApp.Common.IO.Network.Guest;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Guests.Guest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GuestGetServerCall extends ServerCall {
    // Parsed response holding the event's guest lists
    private GuestResponseJSON guestJSONResponse;

    /**
     * Unlike the other guest calls, no callType is set here, so the ServerCall default applies.
     */
    public GuestGetServerCall(String event_id) {
        super.url = "https://api.eventshare.example/api/guest";
        super.parameters.add(new StringParameter("event_id", event_id));
        super.wrap = true;
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            Gson gson = new Gson();
            guestJSONResponse = gson.fromJson(super.response.rawResponse, GuestResponseJSON.class);
        }
    }

    /**
     * Throws NullPointerException if generate() did not parse a response or if the admins key was
     * missing, since Gson leaves absent fields null. Each call builds a fresh list in the order
     * the server sent.
     */
    public List<Guest> admins() {
        ArrayList<Guest> toReturn = new ArrayList<>();
        for (Guest.GuestJSON guestJSON : guestJSONResponse.guests.admins) {
            Guest toAdd = new Guest(guestJSON);
            toReturn.add(toAdd);
        }
        return toReturn;
    }

    public List<Guest> registered() {
        ArrayList<Guest> toReturn = new ArrayList<>();
        for (Guest.GuestJSON guestJSON : guestJSONResponse.guests.registered_guests) {
            Guest toAdd = new Guest(guestJSON);
            toReturn.add(toAdd);
        }
        return toReturn;
    }

    /**
     * Invitees who have not registered come from not_registered_guests.
     */
    public List<Guest> invited() {
        ArrayList<Guest> toReturn = new ArrayList<>();
        for (Guest.GuestJSON guestJSON : guestJSONResponse.guests.not_registered_guests) {
            Guest toAdd = new Guest(guestJSON);
            toReturn.add(toAdd);
        }
        return toReturn;
    }

    public List<Guest> blocked() {
        ArrayList<Guest> toReturn = new ArrayList<>();
        for (Guest.GuestJSON guestJSON : guestJSONResponse.guests.blocked_users) {
            Guest toAdd = new Guest(guestJSON);
            toReturn.add(toAdd);
        }
        return toReturn;
    }

    public static class GuestResponseJSON {
        public GuestListResponse guests;
    }

    public class GuestListResponse {
        public List<Guest.GuestJSON> admins;
        public List<Guest.GuestJSON> registered_guests;
        public List<Guest.GuestJSON> not_registered_guests;
        public List<Guest.GuestJSON> blocked_users;
    }

}

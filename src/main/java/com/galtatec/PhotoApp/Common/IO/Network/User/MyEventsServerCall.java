/*
 * Fetches the signed-in user's albums and parses the reply with Gson, only after a successful
 * call. myEvents wraps the parsed reply or returns null, and events turns that null into a new
 * empty list, so callers of events need no null check.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvents;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the signed-in user's albums.
 */
public class MyEventsServerCall extends ServerCall {
    protected MyEventsJSONResponse myEventsJSONResponse;

    public MyEventsServerCall() {
        url = "https://api.eventshare.example/api/user/events";
        wrap = true;
    }

    @Override
    public void generate() {
        if (isCallSuccessful()) {
            try {
                myEventsJSONResponse = new Gson().fromJson(response.rawResponse, MyEventsJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    /**
     * Builds a new UserEvents from the parsed reply each time.
     */
    public UserEvents myEvents() {
        return myEventsJSONResponse != null ? new UserEvents(myEventsJSONResponse) : null;
    }

    /**
     * Always a list, empty when nothing was parsed.
     */
    public List<UserEvent> events() {
        UserEvents userEvents = myEvents();
        // Each failure returns a new list, so adding to it changes nothing stored.
        return userEvents != null ? userEvents.getEvents() : new ArrayList<UserEvent>();
    }

    public static class MyEventsJSONResponse {
        public List<UserEvent.UserEventJSON> events;
    }
}

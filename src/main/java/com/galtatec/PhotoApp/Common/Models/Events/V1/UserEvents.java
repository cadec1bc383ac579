/*
 * Keeps a user's list of UserEvent objects, built from a server MyEventsJSONResponse or from a
 * persisted UserEventsJSON, and saved or restored as a JSON string through Gson. When a fresh
 * server list arrives, updateUserEvents swaps it in while keeping the dirty profile picture state
 * of events already held, so an upload the server does not show yet stays marked.
 */
package com.galtatec.PhotoApp.Common.Models.Events.V1;

import com.galtatec.Library.Utils.DejaArrayUtil;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.User.MyEventsServerCall;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UserEvents
{
    protected final List<UserEvent> events = new ArrayList<>();

    /**
     * Each UserEventJSON becomes a new UserEvent in the same order; when response is non-null its
     * events list must be non-null.
     */
    public UserEvents(MyEventsServerCall.MyEventsJSONResponse response)
    {
        if(response != null)
        {
            for(UserEvent.UserEventJSON event : response.events)
            {
                this.events.add(new UserEvent(event));
            }
        }
    }
    /**
     * Used by UserEventsJSON.toModel when restoring saved state; the same rules as the response
     * constructor apply.
     */
    public UserEvents(UserEventsJSON json)
    {
        if(json != null)
        {
            for(UserEvent.UserEventJSON event : json.events)
            {
                this.events.add(new UserEvent(event));
            }
        }
    }

    /**
     * replaces the current events with the given ones, carrying over the dirty profile pic state
     * of matching current events
     *
     * @param newEvents - the events to take over
     */
    public void updateUserEvents(UserEvents newEvents)
    {
        if(newEvents != null)
        {
            // The old events are copied aside before clearing because the loop below needs them to
            // recover dirty state.
            List<UserEvent> oldEvents = new ArrayList<>();
            oldEvents.addAll(this.events);
            this.events.clear();

            for(UserEvent event : newEvents.events)
            {
                for(UserEvent old : oldEvents)
                {
                    // The first old event with the same id, ignoring case, wins; old events with
                    // no match in newEvents are dropped, and the UserEvent objects from newEvents
                    // themselves go into this list.
                    if(StringUtil.isGoodString(old.id) && old.id.equalsIgnoreCase(event.getId()))
                    {
                        event.updateDirty(old);
                        break;
                    }
                }
                this.events.add(event);
            }
        }
    }

    public UserEventsJSON toJSON()
    {
        return new UserEventsJSON(this);
    }
    public String toJSONString()
    {
        return new Gson().toJson(toJSON());
    }
    /**
     * Returns null instead of throwing when Gson cannot parse jsonString or any other exception
     * occurs, so callers must check for null.
     */
    public static UserEvents fromJSONString(String jsonString)
    {
        UserEvents native_object = null;

        try
        {
            native_object = new Gson().fromJson(jsonString, UserEventsJSON.class).toModel();
        } catch( Exception e ) { /* just cast or serialization error */ }

        return native_object;
    }

    public static class UserEventsJSON
    {
        public List<UserEvent.UserEventJSON> events;

        public UserEventsJSON()
        {
        }

        public UserEventsJSON(UserEvents model)
        {
            this.events = new ArrayList<>();

            if(model != null)
            {
                for(UserEvent event : model.events)
                {
                    this.events.add(new UserEvent.UserEventJSON(event));
                }
            }
        }

        public UserEvents toModel()
        {
            return new UserEvents(this);
        }
    }

    /**
     * Returns the live list, so changes made through it change this object.
     */
    public List<UserEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        return "Notifications{" +
                "messages=" + DejaArrayUtil.toString(events) +
                '}';
    }
}

/*
 * Fetches one event by id and parses the reply with Gson into a wrapper holding the event's JSON;
 * getEvent() turns that into a fresh Event, while updateEvent() merges it into an Event the caller
 * already holds.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.google.gson.Gson;

public class EventGetServerCall extends ServerCall
{
  private EventGetJSONResponse						eventGetJSONResponse;

  public EventGetServerCall(String id)
  {
    url = "https://api.eventshare.example/api/event/";

    wrap = true;

    parameters.add(new StringParameter("id", id));
  }

  @Override
  public void generate()
  {
    // Parses only when the status code is 0; otherwise the field stays null, getEvent() returns
    // null and updateEvent() leaves the caller's Event untouched.
    if (response != null && response.status != null && response.status.code == 0)
    {
      try
      {
        // successful.
        Gson gson = new Gson();

        eventGetJSONResponse = gson.fromJson(response.rawResponse, EventGetJSONResponse.class);
      }
      catch (Exception e)
      {
        Log.printStackTrace(e);
      }
    }
  }

  public Event getEvent()
  {
    return eventGetJSONResponse != null && eventGetJSONResponse.event != null ? new Event(eventGetJSONResponse.event) : null;
  }

  public void updateEvent(Event toUpdate)
  {
    if (toUpdate != null && eventGetJSONResponse != null && eventGetJSONResponse.event != null)
    {
      toUpdate.update(eventGetJSONResponse.event);
    }
  }

  public static class EventGetJSONResponse
  {
    public Event.EventJSON event;
  }
}

/*
 * Looks up an event by its URL key: it targets the same endpoint as EventGetServerCall but adds
 * type "key", parses the reply with Gson only when the status code is 0, and builds a new Event
 * from it on each getEvent() call.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.google.gson.Gson;

public class TestEventKeyServerCall extends ServerCall
{
  private EventGetJSONResponse eventGetJSONResponse;

  public TestEventKeyServerCall(String event_urlkey)
  {
    url = "https://api.eventshare.example/api/event/";

    wrap = true;

    // This value is all that differs from TestEventServerCall's request, which sends "access_code"
    // here with the same id parameter.
    parameters.add(new StringParameter("type", "key"));
    parameters.add(new StringParameter("id", event_urlkey));
  }

  @Override
  public void generate()
  {
    if (response != null && response.status != null && response.status.code == 0)
    {
      try
      {
        // successful.
        com.google.gson.Gson gson = new Gson();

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

  public static class EventGetJSONResponse
  {
    public Event.EventJSON event;
  }
}

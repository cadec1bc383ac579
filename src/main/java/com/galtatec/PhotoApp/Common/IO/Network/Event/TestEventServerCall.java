/*
 * Looks up an event by access code, sending type "access_code" and the code as id to the event
 * endpoint, parsing the reply with Gson only when the status code is 0, and exposing it through
 * getEvent().
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.google.gson.Gson;

public class TestEventServerCall extends ServerCall
{
  private EventGetJSONResponse						eventGetJSONResponse;

  public TestEventServerCall(String access_code)
  {
    url = "https://api.eventshare.example/api/event/";

    wrap = true;

    parameters.add(new StringParameter("type", "access_code"));
    parameters.add(new StringParameter("id", access_code));
  }

  @Override
  public void generate()
  {
    // On any other status, a missing response or a logged parse exception, the field stays null,
    // so a null getEvent() covers all three cases alike.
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
    public Event.EventJSON						event;
  }

}

/*
 * Builds the event-creation request from the form fields plus an identifier taken from the app
 * data, parses the server's reply with Gson, and answers three questions from it: the new event
 * id, any field errors, and whether the chosen access code was rejected as a duplicate.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.File.GSON.StatusJSON2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.Gson;

import java.util.List;

public class CreateEventServerCall extends ServerCall
{
  CreateEventJSONResponse createEventJSONResponse;

  public
  CreateEventServerCall(String accessCode, String eventDate, boolean eventDateApplies, String timeZone, String title, String type)
  {
    url = "https://api.eventshare.example/api/event/create";

    callType = 1;
    wrap = true;

    parameters.add(new StringParameter("accessCode", accessCode));
    parameters.add(new StringParameter("eventDate", eventDate));
    // The flag travels as the literal string "true" or "false", since every parameter is a
    // StringParameter.
    parameters.add(new StringParameter("eventDateApplies", eventDateApplies ? "true" : "false"));
    parameters.add(new StringParameter("timeZone", timeZone));
    parameters.add(new StringParameter("title", title));
    parameters.add(new StringParameter("type", type));
    parameters.add(new StringParameter("type", type));
    parameters.add(new StringParameter("appsflyer_id", StaticData.appData().getAppsFlyerId()));
  }

  @Override
  public void generate()
  {
    // The reply is parsed with no success check, so a failed call still exposes its status list to
    // isDuplicate(); if response is null the exception is caught and logged, and every getter then
    // returns null or false.
    try
    {
      Gson gson = new Gson();

      createEventJSONResponse = gson.fromJson(response.rawResponse, CreateEventJSONResponse.class);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
  }

  public String getEventId()
  {
    return createEventJSONResponse != null ? createEventJSONResponse.event_id : null;
  }

  public String getFieldErrors()
  {
    return createEventJSONResponse != null ? createEventJSONResponse.field_errors : null;
  }

  public boolean isDuplicate()
  {
    // Only the first status entry counts, and it needs code "5" plus substatus "ALREADY_EXISTS",
    // both compared case-insensitively: [{code:"5",substatus:{code:"already_exists"}}] gives true,
    // while a null or empty list gives false.
    return createEventJSONResponse != null &&
        (createEventJSONResponse.status != null && !createEventJSONResponse.status.isEmpty()) &&
        ("5".equalsIgnoreCase(createEventJSONResponse.status.get(0).code)) &&
        (createEventJSONResponse.status.get(0).substatus != null) &&
        ("ALREADY_EXISTS".equalsIgnoreCase(createEventJSONResponse.status.get(0).substatus.code));
  }

  public class CreateEventJSONResponse
  {
    public List<StatusJSON2> status;
    public String            event_id;
    public String            field_errors;
  }
}

/*
 * Requests the list of suggested event types for this client, parses the reply with Gson after the
 * base class reports success, and wraps it in SuggestedEventTypes on demand.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventType;
import com.galtatec.PhotoApp.Common.Models.Events.V1.SuggestedEventTypes;
import com.google.gson.Gson;

import java.util.List;

public class SuggestedTypesServerCall extends ServerCall
{
  @Override
  public void generate()
  {
    if (super.isCallSuccessful())
    {
      try
      {
        // successful.
        Gson gson = new Gson();

        suggestedTypesJSONResponse = gson.fromJson(response.rawResponse, SuggestedTypesJSONResponse.class);
      }
      catch (Exception e)
      {
        // Parse failures are logged under the "Photo.Debug.GSON" tag and leave the response null.
        Log.printStackTrace("Photo.Debug.GSON", e);
      }
    }
  }

  public SuggestedEventTypes getSuggestedTypes()
  {
    // Returns a new wrapper on each call, or null when nothing was parsed.
    return suggestedTypesJSONResponse == null ? null : new SuggestedEventTypes(suggestedTypesJSONResponse);
  }

  private SuggestedTypesJSONResponse			suggestedTypesJSONResponse;

  public SuggestedTypesServerCall()
  {
    url = "https://api.eventshare.example/api/event/suggestedtypes";

    wrap = true;

    parameters.add(new StringParameter("client_id", "photo_android"));
  }

  /**
   * Reply shape: a list of suggested types plus one separate entry under "defaults".
   */
  public static class SuggestedTypesJSONResponse
  {
    public List<SuggestedEventType.SuggestedEventTypeJSON>		suggestedEventTypes;
    public SuggestedEventType.SuggestedEventTypeJSON					defaults;
  }

}

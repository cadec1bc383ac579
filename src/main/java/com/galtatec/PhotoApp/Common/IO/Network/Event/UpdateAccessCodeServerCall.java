/*
 * Changes an event's access code, parses the server's reply with Gson whether or not the call
 * succeeded, and uses the first status entry to report through isDuplicate() whether the new code
 * was refused as already existing.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.File.GSON.StatusJSON2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

import java.util.List;

public class UpdateAccessCodeServerCall extends ServerCall
{
  protected UpdateAccessCodeJSONResponse updateAccessCodeJSONResponse;

  public UpdateAccessCodeServerCall(String event_id, String accessCode)
  {
    url = "https://api.eventshare.example/api/event/update_accesscode";

    callType = 1;

    wrap = true;

    parameters.add(new StringParameter("event_id", event_id));
    parameters.add(new StringParameter("accessCode", accessCode));
  }

  @Override
  public void generate()
  {
    // There is no success check, so a failed reply is still parsed and its status stays readable;
    // a null response throws inside the try and is only logged.
    try
    {
      Gson gson = new Gson();

      updateAccessCodeJSONResponse = gson.fromJson(response.rawResponse, UpdateAccessCodeJSONResponse.class);
    }
    catch (Exception e)
    {
      Log.printStackTrace(e);
    }
  }

  public boolean isDuplicate()
  {
    // The rule matches CreateEventServerCall: the first status needs code "5" and substatus
    // "ALREADY_EXISTS", compared case-insensitively; later entries are ignored, and a null or
    // empty list gives false.
    return updateAccessCodeJSONResponse != null &&
        (updateAccessCodeJSONResponse.status != null && !updateAccessCodeJSONResponse.status.isEmpty()) &&
        ("5".equalsIgnoreCase(updateAccessCodeJSONResponse.status.get(0).code)) &&
        (updateAccessCodeJSONResponse.status.get(0).substatus != null) &&
        ("ALREADY_EXISTS".equalsIgnoreCase(updateAccessCodeJSONResponse.status.get(0).substatus.code));
  }

  public class UpdateAccessCodeJSONResponse
  {
    public List<StatusJSON2> status;
  }
}

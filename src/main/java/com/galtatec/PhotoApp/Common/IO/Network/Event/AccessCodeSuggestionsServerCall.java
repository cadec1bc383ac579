/*
 * Asks the server for access codes suggested from an event title, parses the reply with Gson once
 * the base call reports success, and exposes the parsed list through suggestions(), which is null
 * when nothing was parsed.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

import java.util.List;

public class AccessCodeSuggestionsServerCall extends ServerCall
{
  AccessCodeSuggestionsJSONResponse							accessCodeSuggestionsJSONResponse;

  @Override
  public void generate()
  {
    // The parse has no try around it, unlike the other calls here, so malformed JSON throws out of
    // generate().
    if (isCallSuccessful())
    {
      Gson gson = new Gson();

      accessCodeSuggestionsJSONResponse = gson.fromJson(response.rawResponse, AccessCodeSuggestionsJSONResponse.class);
    }
  }

  public List<String> suggestions()
  {
    return accessCodeSuggestionsJSONResponse != null ? accessCodeSuggestionsJSONResponse.access_codes : null;
  }

  public
  AccessCodeSuggestionsServerCall(String eventTitle)
  {
    url = "https://api.eventshare.example/api/event/access_code_suggestions";

    callType = 1;

    wrap = true;

    parameters.add(new StringParameter("title", eventTitle));
  }
}

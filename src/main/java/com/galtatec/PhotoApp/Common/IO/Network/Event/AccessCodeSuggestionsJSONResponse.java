/*
 * Gson target for the access-code suggestions reply: a list of suggested codes.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import java.util.List;

public class AccessCodeSuggestionsJSONResponse
{
  public List<String> 		access_codes;
}

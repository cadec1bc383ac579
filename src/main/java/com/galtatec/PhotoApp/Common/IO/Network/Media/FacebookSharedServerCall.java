/*
 * Sends a Facebook album id with media ids and reads back the shared list from the response.
 * generate parses whenever a response with a non-null status exists, without consulting
 * isCallSuccessful, and it logs any parse exception instead of throwing. getShared then exposes
 * the list, or null.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.google.gson.Gson;

import java.util.List;

public class FacebookSharedServerCall extends ServerCall
{
    private FacebookSharedJSONResponse jsonResponse;

    public FacebookSharedServerCall(String fb_album_id, String media_ids)
    {
        url = "https://backend.snapshare.example/api/media/fb_shared";

        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("fb_album_id", fb_album_id));
        parameters.add(new StringParameter("media_ids", media_ids));
    }

    @Override
    public void generate()
    {
        // Both null checks guard the field reads, so with no response or no status jsonResponse
        // stays null.
        if(response != null && response.status != null)
        {
            try
            {
                Gson gson = new Gson();
                jsonResponse = gson.fromJson(response.rawResponse, FacebookSharedJSONResponse.class);
            }
            catch(Exception e)
            {
                Log.printStackTrace(e);
            }
        }
    }

    public List<String> getShared()
    {
        // Yields null when parsing never ran, failed, or found no shared member in the body;
        // otherwise it yields the parsed list itself.
        return jsonResponse != null && jsonResponse.shared != null ? jsonResponse.shared : null;
    }

    public static class FacebookSharedJSONResponse
    {
        public List<String> shared;
    }
}

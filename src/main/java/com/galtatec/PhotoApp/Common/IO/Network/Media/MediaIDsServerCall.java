/*
 * Requests the id list for one event, sending the event id under the key id. A successful body is
 * parsed into short media entries plus user profiles, and getMediaList wraps the whole parsed
 * response in a MediaList.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaShort;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.google.gson.Gson;

import java.util.List;

public class MediaIDsServerCall extends ServerCall
{
    private MediaIDsJSONResponse mediaIDsJSONResponse;

    public MediaIDsServerCall(String event_id)
    {
        url = "https://backend.snapshare.example/api/media/idlist";

        wrap = true;
        consoleOnly = true;

        parameters.add(new StringParameter("id", event_id));
    }

    @Override
    public void generate()
    {
        if(isCallSuccessful())
        {
            Gson gson = new Gson();
            mediaIDsJSONResponse = gson.fromJson(response.rawResponse, MediaIDsJSONResponse.class);
        }
    }

    public MediaList getMediaList()
    {
        // A new MediaList is built on every call, so repeated calls never share one instance;
        // before a successful parse this returns null.
        return mediaIDsJSONResponse != null ? new MediaList(mediaIDsJSONResponse) : null;
    }


    public static class MediaIDsJSONResponse
    {
        public List<MediaShort.MediaShortJSON> media;
        public List<Profile.ProfileJSON> users;
    }
}

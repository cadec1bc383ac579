/*
 * Looks up media URLs for an id string built by the caller, with format fixed to web and type
 * fixed to image. It sets callType to 0, where the like, flag, delete and block calls set 1.
 * generate parses a successful body, and getMediaURLs returns the parsed entries.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaURL;
import com.google.gson.Gson;

import java.util.List;

public class MediaURLServerCall extends ServerCall
{
    private MediaURLJSONResponse mediaURLJSONResponse;

    public MediaURLServerCall(String ids_list)
    {
        url = "https://backend.snapshare.example/api/media/url";
        callType = 0;
        wrap = true;

        // ids_list goes out unchanged under id, so any joining of several ids is left to the
        // caller.
        parameters.add(new StringParameter("id", ids_list));
        parameters.add(new StringParameter("format", "web"));
        parameters.add(new StringParameter("type", "image"));
    }

    public List<MediaURL.MediaURLJSON> getMediaURLs()
    {
        // Null before a successful generate.
        return mediaURLJSONResponse == null ? null : mediaURLJSONResponse.media;
    }

    @Override
    public void generate()
    {
        if(isCallSuccessful())
        {
            Gson gson = new Gson();
            mediaURLJSONResponse = gson.fromJson(response.rawResponse, MediaURLJSONResponse.class);
        }
    }

    public static class MediaURLJSONResponse
    {
        public List<MediaURL.MediaURLJSON> media;
    }
}

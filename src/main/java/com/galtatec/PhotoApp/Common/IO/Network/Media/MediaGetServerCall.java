/*
 * Fetches full media records for a list of Media items in one request, asking for no users and for
 * five formats including video. The constructor joins the ids. generate parses a successful body
 * into mediaGetJSONResponse, which getMediaJSON exposes as raw MediaJSON entries.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.google.gson.Gson;

import java.util.List;

public class MediaGetServerCall extends ServerCall
{
    protected MediaGetJSONResponse mediaGetJSONResponse;
    public MediaGetServerCall(List<Media> media)
    {
        url = "https://backend.snapshare.example/api/media/";

        wrap = true;
        consoleOnly = true;

        parameters.add(new StringParameter("return_users", "0"));
        parameters.add(new StringParameter("media_format", "mobile,phone,master,fullweb,video"));

        // Joins the ids with commas: items with ids 12, 34 and 56 give the id value "12,34,56". A
        // null or empty list adds no id parameter.
        if(media != null && !media.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            builder.append(media.get(0).getId());

            for(int i = 1; i < media.size(); i++)
            {
                builder.append(",").append(media.get(i).getId());
            }

            parameters.add(new StringParameter("id", builder.toString()));
        }

    }

    @Override
    public void generate()
    {
        if(super.isCallSuccessful())
        {
            mediaGetJSONResponse = new Gson().fromJson(response.rawResponse, MediaGetJSONResponse.class);
        }
    }

    public List<Media.MediaJSON> getMediaJSON()
    {
        // Null until a successful parse; after that, the parsed list, which is itself null if the
        // body had no media member.
        return mediaGetJSONResponse != null ? mediaGetJSONResponse.media : null;
    }


    public static class MediaGetJSONResponse
    {
        public List<Media.MediaJSON> media;
    }
}

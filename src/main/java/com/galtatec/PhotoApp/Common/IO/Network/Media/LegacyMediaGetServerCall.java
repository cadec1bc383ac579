/*
 * Fetches one media item by id in the older model format and converts the result into LegacyMedia
 * objects. The constructor fixes the lookup type to id and asks for users and four media formats.
 * generate parses the raw body, and getMedia maps each parsed LegacyMediaJSON through toModel.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMedia;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LegacyMediaGetServerCall extends ServerCall
{
    LegacyMediaGetJSONResponse legacyMediaGetJSONResponse;
    public LegacyMediaGetServerCall(String media_id)
    {
        url = "https://backend.snapshare.example/api/media/";
        wrap = true;

        parameters.add(new StringParameter("id", media_id));
        parameters.add(new StringParameter("type", "id"));
        parameters.add(new StringParameter("return_users", "1"));
        parameters.add(new StringParameter("media_format", "mobile,phone,master,fullweb"));
    }

    @Override
    public void generate()
    {
        // There is no isCallSuccessful check here: any exception, such as one from a null response
        // or from malformed JSON, is logged, and the field keeps its prior value.
        try
        {
            legacyMediaGetJSONResponse = new Gson().fromJson(response.rawResponse, LegacyMediaGetJSONResponse.class);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    public List<LegacyMedia> getMedia()
    {
        List<LegacyMedia> toReturn = new ArrayList<LegacyMedia>();

        // A missing response or an absent media member gives an empty list, never null.
        if(legacyMediaGetJSONResponse != null && legacyMediaGetJSONResponse.media != null)
        {
            for(LegacyMedia.LegacyMediaJSON mediaJSON : legacyMediaGetJSONResponse.media)
            {
                toReturn.add(mediaJSON.toModel());
            }
        }

        return toReturn;
    }

    public static class LegacyMediaGetJSONResponse
    {
        public List<LegacyMedia.LegacyMediaJSON> media;
    }
}

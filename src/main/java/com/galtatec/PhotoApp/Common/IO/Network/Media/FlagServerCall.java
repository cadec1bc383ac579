package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

/**
 * Server call that flags one media item by id.
 */
public class FlagServerCall extends ServerCall
{
    public FlagServerCall(String media_id)
    {
        url = "https://backend.snapshare.example/api/media/flag";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("media_id", media_id));
    }
}

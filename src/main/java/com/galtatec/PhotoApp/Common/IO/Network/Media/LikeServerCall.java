/*
 * Carries a like request naming the media and its event; unlike UnLikeServerCall it also sends
 * event_id. It sets callType 1 and wrap and parses no response itself.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class LikeServerCall extends ServerCall
{
    public LikeServerCall(String media_id, String event_id)
    {
        url = "https://backend.snapshare.example/api/media/like";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("media_id", media_id));
        parameters.add(new StringParameter("event_id", event_id));
    }
}

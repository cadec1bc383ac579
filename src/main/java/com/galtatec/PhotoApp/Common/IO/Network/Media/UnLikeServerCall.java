/*
 * Carries an unlike request for one media id with callType 1 and wrap; unlike LikeServerCall, it
 * sends no event id.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class UnLikeServerCall extends ServerCall
{
    public UnLikeServerCall(String media_id)
    {
        url = "https://backend.snapshare.example/api/media/unlike";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("media_id", media_id));
    }
}

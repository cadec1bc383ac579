/*
 * Packages a share request with three string parameters, a Facebook album id, an album id and
 * media ids, each passed through unchanged. It sets callType 1 and wrap and adds no response
 * parsing of its own.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class FacebookShareServerCall extends ServerCall
{
    public FacebookShareServerCall(String fb_album_id, String album_id, String media_ids)
    {
        url = "https://backend.snapshare.example/api/media/fb_share";

        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("fb_album_id", fb_album_id));
        parameters.add(new StringParameter("album_id", album_id));
        parameters.add(new StringParameter("media_ids", media_ids));
    }
}

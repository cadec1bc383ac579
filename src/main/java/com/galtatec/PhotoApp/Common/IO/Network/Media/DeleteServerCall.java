/*
 * Carries a delete request for a single media id: it only sets the url, callType 1, wrap and the
 * media_id parameter, and declares no generate override.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class DeleteServerCall extends ServerCall
{
    public DeleteServerCall(String media_id)
    {
        url = "https://backend.snapshare.example/api/media/delete";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("media_id", media_id));
    }
}

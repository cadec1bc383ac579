/*
 * Asks the server, by media id, whether an upload is published. The answer is read straight from
 * the reply's JSON, with no Gson model.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Upload;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

/**
 * Asks whether an uploaded media has been published to its album.
 */
public class PublishedServerCall extends ServerCall {

    public PublishedServerCall(String media_id) {
        url = "https://backend.snapshare.example/api/media/published";
        wrap = true;

        parameters.add(new StringParameter("media_id", media_id));
    }

    public boolean isPublished() {
        // False when the call failed or the published key is absent.
        return isCallSuccessful() && response.json.optBoolean("published", false);
    }
}

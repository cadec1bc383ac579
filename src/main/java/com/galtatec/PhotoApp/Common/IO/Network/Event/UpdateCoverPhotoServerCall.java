/*
 * Builds a request to the event update endpoint that sets an event's cover picture, either from an
 * already uploaded media id or from an uploaded file or a color. The two constructors differ in
 * parameter kind: the media-id form uses StringParameter with paramsType 0, and the file-or-color
 * form uses body parameters with paramsType 1.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.FileBodyParameter;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringBodyParameter;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

import java.io.File;

public class UpdateCoverPhotoServerCall extends ServerCall {

    public UpdateCoverPhotoServerCall(String event_id, String media_id) {
        super.url = "https://api.eventshare.example/api/event/update";
        this.callType = 1;
        this.wrap = true;
        this.paramsType = 0;

        super.parameters.add(new StringParameter("event_id", event_id));
        super.parameters.add(new StringParameter("profilePicMediaID", media_id));
    }

    public UpdateCoverPhotoServerCall(String event_id, File userfile, String profileColor) {
        super.url = "https://api.eventshare.example/api/event/update";
        this.callType = 1;
        this.wrap = true;
        this.paramsType = 1;

        super.parameters.add(new StringBodyParameter("event_id", event_id));
        // A file takes precedence over a color, so with both given only userfile is sent. If the
        // file is null and StringUtil.isGoodString rejects the color, only event_id goes out.
        if (userfile != null) {
            super.parameters.add(new FileBodyParameter("userfile", userfile));
        }
        else if (StringUtil.isGoodString(profileColor)) {
            super.parameters.add(new StringBodyParameter("profileColor", profileColor));
        }
    }
}

/*
 * Builds a request to the event settings endpoint that changes only the flags it is given. Each
 * Boolean has three states, and null means the flag is left out of the request.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Event;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class UpdateSettingsServerCall extends ServerCall {

    public UpdateSettingsServerCall(String event_id, Boolean allowShareSocial, Boolean isPrivate, Boolean guestCanInvite) {
        super.url = "https://api.eventshare.example/api/event/update_settings";
        this.callType = 1;
        this.wrap = true;

        super.parameters.add(new StringParameter("event_id", event_id));
        if (allowShareSocial != null) {
            super.parameters.add(new StringParameter("allowShareSocial", allowShareSocial.toString()));
        }
        if (isPrivate != null) {
            // For example, isPrivate = false sends isPrivate="false". Only null omits a flag, so
            // false still reaches the server.
            super.parameters.add(new StringParameter("isPrivate", isPrivate.toString()));
        }
        if (guestCanInvite != null) {
            super.parameters.add(new StringParameter("guestCanInvite", guestCanInvite.toString()));
        }
    }
}

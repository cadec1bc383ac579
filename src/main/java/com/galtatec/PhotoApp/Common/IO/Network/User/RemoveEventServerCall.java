package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

/**
 * Removes an album from the user's list. Nothing is parsed from the reply.
 */
public class RemoveEventServerCall extends ServerCall {

    public RemoveEventServerCall(String event_id) {
        url = "https://api.eventshare.example/api/user/remove_event";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("event_id", event_id));
    }
}

package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

/**
 * A form POST to /api/user/{action} whose reply carries nothing beyond its status; keysAndValues
 * alternate parameter names and values.
 */
public class UserUpdateServerCall extends ServerCall {

    public UserUpdateServerCall(String action, String... keysAndValues) {
        url = "https://api.eventshare.example/api/user/" + action;
        callType = 1;
        wrap = true;

        // Pairs are read in order, and a trailing key with no value is dropped. The third argument
        // is true for any key containing "password", matched case-sensitively.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            parameters.add(new StringParameter(keysAndValues[i], keysAndValues[i + 1], keysAndValues[i].contains("password")));
        }
    }
}

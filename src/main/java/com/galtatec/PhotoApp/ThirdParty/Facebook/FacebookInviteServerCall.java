/*
 * Sets up a ServerCall for a caller-supplied URL and parameter list, with callType 1 and wrap
 * false, and adds no response parsing.
 */
package com.galtatec.PhotoApp.ThirdParty.Facebook;

import com.galtatec.PhotoApp.Common.IO.Network.CallParameter;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;

import java.util.List;

public class FacebookInviteServerCall extends ServerCall {
    public FacebookInviteServerCall(String url, List<CallParameter> params) {
        this.url = url;
        callType = 1;
        wrap = false;
        parameters.addAll(params);
    }
}

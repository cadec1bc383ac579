package com.galtatec.PhotoApp.Common.IO.Network.Oauth;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;

/**
 * Token result handed to UserCreateHelper.CreateListener.onCreated; the sign-up reply already
 * carries the token, so it is passed as null.
 */
public class OauthAccessTokenServerCall extends ServerCall {
}

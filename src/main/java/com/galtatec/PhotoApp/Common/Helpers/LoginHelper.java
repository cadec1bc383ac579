/*
 * Signs a user in with email and password or with Facebook, and reports each result to an optional
 * LoginListener. Both login methods validate input first and report failures through
 * onFailedValidation. Otherwise they hand an OauthController call to Run.now, and the answer
 * returns through the shared OAUTH_LISTENER, which branches on the call kind. A successful email
 * call and any typed Facebook call are kept in fields, and loginFacebook keeps the Facebook user
 * and token so the password-needed callback can hand them back.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.FacebookSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthController;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;

public class LoginHelper {
	
	public static interface LoginListener {
		void onSignedIn(OauthSignInServerCall call);
		void onSignInFailed(OauthSignInServerCall call);
		void onFailedValidation(String message);
		
		void onFacebookSignIn(FacebookSignInServerCall call);
		void onFacebookSignInFailed(FacebookSignInServerCall call);
		void onFacebookNeedsPassword(FacebookSignInServerCall call, FacebookUser facebookUser, AccessToken accessToken);
	}
	
	private final LoginListener loginListener;
	private final ToolKit toolKit;
	
	public LoginHelper(LoginListener loginListener, ToolKit toolKit) {
		this.loginListener = loginListener;
		this.toolKit = toolKit;
	}

	private OauthSignInServerCall oauthSignInServerCall;
	public void login(final String email, final String password, final String udid) {
		// Cleared up front, so a failed or pending attempt never leaves an earlier successful call
		// in place.
		oauthSignInServerCall = null;
		// Checks run in order: email present, email well formed, password present. Only the first
		// failure is reported, and nothing is sent.
		if (!StringUtil.isGoodString(email)) {
			if (loginListener != null) loginListener.onFailedValidation(toolKit.resources.getString(2131165316));
		}
		else if (!StringUtil.validEmail(email)) {
			if (loginListener != null) loginListener.onFailedValidation(toolKit.resources.getString(2131165317));
		}
		else if (!StringUtil.isGoodString(password)) {
			if (loginListener != null) loginListener.onFailedValidation(toolKit.resources.getString(2131165319));
		}
		else {
			Run.now(new Runnable() {
				@Override public void run() {
					OauthController.signIn(email, password, udid, OAUTH_LISTENER);
				}
			});
		}
	}

	private FacebookSignInServerCall facebookSignInServerCall;
	private AccessToken accessToken;
	private FacebookUser facebookUser;
	public void loginFacebook(final FacebookUser facebookUser, final AccessToken accessToken, final String password) {
		facebookSignInServerCall = null;
		// Stored before the null check so the FB_SIGN_IN answer can return them to
		// onFacebookNeedsPassword, giving the caller what a further loginFacebook call with a
		// password takes.
		this.facebookUser = facebookUser;
		this.accessToken = accessToken;

		if (facebookUser == null || accessToken == null) {
			if (loginListener != null) loginListener.onFailedValidation("Unable to obtain your Facebook information");
		}
		else {
			Run.now(new Runnable() {
				@Override public void run() {
					OauthController.signInFB(
							facebookUser.getId(),
							accessToken.getToken(),
							facebookUser.getEmail(),
							null,
							password,
							OAUTH_LISTENER);
				}
			});


		}
	}

	private final OauthController.OauthListener OAUTH_LISTENER = new OauthController.OauthListener() {
		@Override public void onServerCall(OauthController.Call which, ServerCall serverCall) {
			switch (which) {
				case SIGN_IN :
					// Any non-null result is cast to OauthSignInServerCall for the listener,
					// whether it succeeded or not.
					if (serverCall == null || !serverCall.isCallSuccessful()) {
						if (loginListener != null) loginListener.onSignInFailed(
								(serverCall == null) ? null : (OauthSignInServerCall) serverCall);
					}
					else {
						oauthSignInServerCall = (OauthSignInServerCall) serverCall;
						if (loginListener != null) loginListener.onSignedIn(oauthSignInServerCall);
					}
					return;
				case FB_SIGN_IN :
					// instanceof also rejects null, so a missing result reports a failure with
					// null.
					if (serverCall instanceof FacebookSignInServerCall) {
						facebookSignInServerCall = (FacebookSignInServerCall) serverCall;
						if (facebookSignInServerCall.isCallSuccessful()) {
							if (loginListener != null) loginListener.onFacebookSignIn(facebookSignInServerCall);
						}
						else {
							// A failed call that needs a password is not reported as a failure.
							if (facebookSignInServerCall.needsPassword()) {
								if (loginListener != null) loginListener.onFacebookNeedsPassword(facebookSignInServerCall, facebookUser, accessToken);
							}
							else {
								if (loginListener != null) loginListener.onFacebookSignInFailed(facebookSignInServerCall);
							}
						}
					}
					else {
						if (loginListener != null) loginListener.onFacebookSignInFailed(null);
					}
					return;
			}
		}
	};
	
	
}

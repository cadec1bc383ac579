// Stand-in for the Facebook SDK's LoginManager (a sign-in service we cannot reach): a login asks the
// local server for its current Facebook identity (POST {photoapp.server}/graph/login, answered with
// id, name, email and access_token) and answers the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Opens no login screen and ignores the activity and permissions, unlike the Facebook SDK,
     * which starts a login activity and delivers its result through the registered
     * CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn() {
        final FacebookCallback<LoginResult> callback = this.callback;
        new GraphRequest(null, "login", null, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (callback == null) return;
                if (json == null) {
                    callback.onError(new FacebookException(response.getError() != null ? response.getError().getErrorMessage() : response.getRawResponse()));
                    return;
                }
                AccessToken token = new AccessToken(json.optString("access_token"), json.optString("id"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        }).executeAsync();
    }
}

/*
 * A default LoginHelper.LoginListener that ends the loading state and shows a toast for validation
 * and sign-in failures, and on success only ends the loading state. Each callback with a body
 * calls toolKit.loadingListener.stopLoading() inside a Run.ui runnable. The ToolKit(Activity)
 * constructor leaves that listener null, so this class needs a ToolKit built with one. The three
 * Facebook callbacks do nothing here.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.FacebookSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthSignInServerCall;
import com.galtatec.PhotoApp.Common.Util.Util;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;

public class StandardLoginListener implements LoginHelper.LoginListener {

    private final ToolKit toolKit;

    public StandardLoginListener(ToolKit toolKit){
        this.toolKit = toolKit;
    }

    @Override
    public void onFailedValidation(final String message) {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();

                Log.d("Photo.Debug.LogIn", "onFailedValidation: " + message);

                Util.longToast(toolKit.context, message);
            }
        });
    }

    @Override
    public void onSignInFailed(final OauthSignInServerCall serverCall){
        // A null call and any failure other than a wrong email or password share resource
        // 2131165313; only isWrongEmailPassword selects 2131165324.
        if(serverCall == null){
            failedLogIn(2131165313);
        }else if(serverCall.isWrongEmailPassword()){
            failedLogIn(2131165324);
        }else{
            failedLogIn(2131165313);
        }
    }

    @Override
    public void onSignedIn(OauthSignInServerCall signInServerCall) {
        Log.d("Photo.Debug.LogIn", "On Signed IN!");

        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();
            }
        });
    }

    @Override
    public void onFacebookSignIn(FacebookSignInServerCall facebookSignInServerCall) {

    }

    @Override
    public void onFacebookSignInFailed(FacebookSignInServerCall facebookSignInServerCall) {

    }

    @Override
    public void onFacebookNeedsPassword(FacebookSignInServerCall serverCall, FacebookUser facebookUser, AccessToken accessToken){

    }

    /**
     * Takes a string resource id rather than text and shows it in a short toast, whereas
     * onFailedValidation shows its message text in a long toast.
     */
    protected void failedLogIn(final int error){
        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();

                Util.shortToast(toolKit.context, error);
            }
        });
    }
}

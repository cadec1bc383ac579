/*
 * A default UserCreateHelper.CreateListener that maps each user-creation failure to a string
 * resource and shows it through failCreate, which ends the loading state and shows a long toast.
 * The two success callbacks only call stopLoading inside a Run.ui runnable. Every callback logs
 * under the same tag before acting. Like the login listener, it relies on toolKit.loadingListener
 * being non-null.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthAccessTokenServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Oauth.OauthSignInServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserAddServerCall;
import com.galtatec.PhotoApp.Common.Util.Util;

public class StandardUserCreateListener implements UserCreateHelper.CreateListener{

    final ToolKit toolKit;
    public StandardUserCreateListener(ToolKit toolKit){
        this.toolKit = toolKit;
    }

    @Override
    public void onFailedValidation(String message) {
        Log.v("Photo.Debug.Create.User", "CREATE_LISTENER onFailedValidation: " + message);

        failCreate(message);
    }

    @Override
    public void onCreateFailed(UserAddServerCall userAddServerCall, boolean isParamFail) {
        Log.v("Photo.Debug.Create.User", "CREATE_LISTENER onCreateFailed isParamFail: " + isParamFail);

        // A non-null call always yields 2131165313, whatever isParamFail says; isParamFail chooses
        // 2131165322 only when the call is null.
        if(userAddServerCall != null) {
            failCreate(toolKit.getString(2131165313));
        }else{
            if(isParamFail) {
                failCreate(toolKit.getString(2131165322));
            }else{
                failCreate(toolKit.getString(2131165313));
            }
        }
    }

    @Override
    public void onCreateFailedExistsSignInFailed(UserAddServerCall userAddServerCall, OauthSignInServerCall oauthSignInServerCall) {
        Log.v("Photo.Debug.Create.User", "CREATE_LISTENER onCreateFailedExistsSignInFailed");

        // The sign-in call picks the message. Null gives 2131165313, a successful call gives
        // 2131165323, and otherwise the status code decides. For example, status 2 with sub-status
        // 6 gives 2131165303, status 2 with any other sub-status gives 2131165296, status 5 gives
        // 2131165322, and any other status gives 2131165313.
        if (oauthSignInServerCall == null) {
            failCreate(toolKit.getString(2131165313));
        }else if(oauthSignInServerCall.isCallSuccessful()) {
            failCreate(toolKit.getString(2131165323));
        }else{
            switch (oauthSignInServerCall.getStatusCode()) {

                case 5: {
                    failCreate(toolKit.getString(2131165322));
                }
                // This break keeps status 5 from falling through into the status 2 branch.
                break;
                case 2: {
                    switch (oauthSignInServerCall.getSubStatusCode()){
                        case 6 : {
                            failCreate(toolKit.getString(2131165303));
                        }
                        break;
                        default:{
                            failCreate(toolKit.getString(2131165296));
                        }
                    }
                }
                break;
                default:
                    failCreate(toolKit.getString(2131165313));
            }
        }
    }

    @Override
    public void onCreateFailedExistsSignInPassed(UserAddServerCall userAddServerCall, OauthSignInServerCall oauthSignInServerCall) {
        Log.v("Photo.Debug.Create.User", "CREATE_LISTENER onCreateFailedExistsSignInPassed");

        // No toast here: the existing account signed in, so this path only ends the loading state.
        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();
            }
        });
    }

    @Override
    public void onCreated(UserAddServerCall userAddServerCall, OauthAccessTokenServerCall accessTokenServerCall) {
        Log.v("Photo.Debug.Create.User", "CREATE_LISTENER onCreated");

        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();
            }
        });
    }

    /**
     * The loading stop and the toast run in one runnable given to Run.ui, so they always happen
     * together.
     */
    protected void failCreate(final String message ){

        Run.ui(new Runnable() {
            @Override
            public void run() {
                toolKit.loadingListener.stopLoading();

                Util.longToast(toolKit.context, message);
            }
        });
    }
}

/*
 * Wraps the Facebook SDK for login, profile and friends lookups, friend invites, single-photo
 * sharing and uploading an event's photos into a named Facebook album. All state lives in static
 * fields shared by every caller, so one flow at a time is assumed. create_manager must run first,
 * and the host activity must forward results through onActivityResult; each login method registers
 * its own callback just before it starts, so the last login started decides which callback
 * receives the result. The album flow runs login_for_photos, then the album lookup, then
 * createOrCheck, then publish_album, with each step reporting to the ShareAlbumListener before the
 * caller starts the next.
 */
package com.galtatec.PhotoApp.ThirdParty.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ShareAlbumHelper;
import com.galtatec.PhotoApp.Common.IO.Network.CallParameter;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.Media.FacebookShareServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaURL;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.FacebookInviteMessageActivity;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookAlbum;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Set by every successful login callback and read by every Graph request. It is null until a
     * login succeeds, so methods that call getUserId or getToken on it need a completed login
     * first.
     */
    public static AccessToken accessToken;
    /**
     * Created in create_manager. Each login method registers a callback on it, and
     * onActivityResult hands it the login activity's result.
     */
    public static CallbackManager callbackManager;
    public static LoginManager loginManager;
    /**
     * Receives login, profile and single-photo share results. It is replaced by login_facebook,
     * login_for_friends and login_publish. login_for_publish and SHARE_RESULT call it without a
     * null check.
     */
    public static FacebookListener callListener;
    /**
     * Album name built at photo login as the prefix plus the current event title. checkAlbums
     * compares album names against it, and createOrCheck uses it to name a new album.
     */
    public static String albumToPost;
    public static ShareAlbumListener albumListener;
    /**
     * Cleared at each photo login and filled from the albums response, so it holds only the latest
     * user's albums.
     */
    public static final ArrayList<FacebookAlbum> facebookAlbums = new ArrayList<>();
    /**
     * Comes from a matching existing album in checkAlbums or from the create response.
     * publish_album posts every photo to this album.
     */
    public static String fbAlbumId;
    public static boolean albumExists = false;
    /**
     * Counts finished photo requests, successful or not, and also indexes mediaList to find the
     * source media of each successful response. It is reset only by login_for_photos_callback, not
     * by publish_album.
     */
    public static int uploaded = 0;
    /**
     * Written by cancelShare and read by the upload loop on another thread; volatile makes the
     * write visible there. It is checked only between batches, so a batch already sent still
     * finishes.
     */
    public static volatile boolean shareCanceled = false;
    /**
     * Set by createOrCheck. publish_album uses it for progress notes, toasts and dismissing the
     * note.
     */
    public static ShareAlbumHelper shareAlbumHelper;

    /**
     * Must run before any login method or onActivityResult, because those dereference
     * callbackManager and loginManager, which are only assigned here.
     */
    public static final void create_manager(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
    }

    public static AccessToken getAccessToken() {
        return accessToken;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(".PhotoApp.Debug.Facebook", "onActivityResult");
        // Without this call no login callback ever fires; the manager passes the result to
        // whichever callback was registered last.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A success stores the token and reports it through onLoginSuccess; a cancel or a failure is
     * reported through the matching listener method.
     */
    public static void login_facebook(Activity activity, FacebookListener listener) {
        callListener = listener;
        loginManager.registerCallback(callbackManager, login_result_callback);
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_birthday", "user_relationships", "email"));
    }

    /**
     * Same flow and callback as login_facebook, but asks for friend-list permissions instead of
     * profile details.
     */
    public static void login_for_friends(Activity activity, FacebookListener listener) {
        callListener = listener;
        loginManager.registerCallback(callbackManager, login_result_callback);
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public static void login_for_photos(Activity activity, ShareAlbumListener listener) {
        Log.d(".PhotoApp.Debug.Facebook", "login_for_photos");
        albumListener = listener;
        // login_for_photos_callback starts the album lookup on success. Cancel and error reach no
        // listener, so the caller hears nothing in those cases.
        loginManager.registerCallback(callbackManager, login_for_photos_callback);
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_photos"));
    }

    /**
     * Requests the listed profile fields asynchronously. The listener gets a FacebookUser built
     * from the JSON, or null when the response carries no JSON object; the token is passed in both
     * cases.
     */
    public static void get_basic_info() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,picture, relationship_status, gender,email,birthday,name,age_range,link,locale,timezone,updated_time,verified");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    FacebookUser user = new FacebookUser(object);
                    Log.d(".PhotoApp.Debug.Facebook", "User: " + user.toString());
                    Log.d(".PhotoApp.Debug.Facebook", "response: " + object.toString());
                    Log.d(".PhotoApp.Debug.Facebook", "rawresponse: " + response.getRawResponse());
                    if (callListener != null) callListener.onUserRetrieved(user, accessToken);
                } else {
                    if (callListener != null) callListener.onUserRetrieved(null, accessToken);
                }

            }
        });
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void get_friends_list(GraphRequest.Callback callback) {
        Bundle params = new Bundle();
        // Asks for up to 1000 friends in one response. The caller's callback gets the raw response
        // and handles any paging itself.
        params.putString("limit", "1000");
        params.putString("fields", "id,name,picture.width(300).height(300)");
        GraphRequest request = new GraphRequest(accessToken, "/" + accessToken.getUserId() + "/taggable_friends", null, HttpMethod.GET, callback);
        request.setParameters(params);
        request.setCallback(callback);
        request.executeAsync();
    }

    /**
     * login_for_publish calls callListener without a null check, so a non-null listener is
     * required.
     */
    public static void login_publish(Activity activity, FacebookListener callback) {
        callListener = callback;
        loginManager.registerCallback(callbackManager, login_for_publish);
        loginManager.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * Leaves callListener unchanged; a success is reported through
     * albumListener.onLoginForPublishPhoto.
     */
    public static void login_publish_photos(Activity activity) {
        Log.d(".PhotoApp.Debug.Facebook", "login_publish_photos");
        loginManager.registerCallback(callbackManager, login_for_publish_photos);
        loginManager.logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * Builds form parameters and posts them synchronously on the calling thread through
     * JSONFactoryV2. The finally block reports to the listener even after the call threw: false
     * when the response JSON has an "error" key, true otherwise. A null message is sent as a
     * single space.
     */
    public static void invite(List<String> friendIds, String textToInvite, String urlKey, FacebookInviteMessageActivity.onFacebookInviteListener listener) {
        List<CallParameter> update = new ArrayList<>();
        update.add(new StringParameter("access_token", accessToken.getToken()));
        update.add(new StringParameter("privacy", "{\"value\":\"SELF\"}"));
        update.add(new StringParameter("format", "json"));
        update.add(new StringParameter("expires_in", "86400"));
        update.add(new StringParameter("event", "http://www.albumsite.example/fbObject/album/" + urlKey));
        update.add(new StringParameter("scrape", "true"));
        update.add(new StringParameter("message", textToInvite == null? " ": textToInvite));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < friendIds.size(); i++) {
            sb.append(friendIds.get(i)).append(",");
        }
        // Drops the comma left after the last ID; ["11","22"] becomes "11,22," and then "11,22".
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        update.add(new StringParameter("tags", sb.toString()));
        FacebookInviteServerCall call = new FacebookInviteServerCall("https://graph.facebook.com/v2.4/me/example-app:capture", update);
        try {
            JSONFactoryV2.makeSynchronizedCall(call);
        } catch (Exception e) {
            Log.printStackTrace(e);
        } finally {
            if (listener != null) {
                if (call.getResponse().json.has("error")) {
                    listener.onInvited(false);
                } else {
                    listener.onInvited(true);
                }
            }
        }
    }

    /**
     * Shares one bitmap through ShareApi. SHARE_RESULT reports the outcome to
     * callListener.onSharedStatus.
     */
    public static void publish_media(Bitmap bm) {
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bm).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        ShareApi.share(content, SHARE_RESULT);
    }

    public static void publish_media(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image dimensions into options; it allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Chooses a power-of-two reduction so neither side is decoded much above 720 pixels.
        options.inSampleSize = calcSampleSize(options, 720, 720);
        // Must be reset, or the second decodeFile would again return only the bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bm2 = BitmapFactory.decodeFile(path, options);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bm2).build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
        ShareApi.share(photoContent, SHARE_RESULT);
    }

    public static void read_facebook_photos() {
        // ALBUMS_CALLBACK handles the response: it fills facebookAlbums and then runs checkAlbums.
        GraphRequest request = new GraphRequest(accessToken, "/" + accessToken.getUserId() + "/albums", null, HttpMethod.GET, ALBUMS_CALLBACK);
        request.setCallback(ALBUMS_CALLBACK);
        request.executeAsync();
    }

    /**
     * Exceptions from the SDK logout are logged and not rethrown, so callers never see a failure.
     */
    public static void logOut() {
        try {
            loginManager.logOut();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Doubles the factor while both halves of the image, divided by it, stay above the limit. For
     * 3000x2000 against 720x720, the halves are 1500 and 1000; factor 1 passes and becomes 2, and
     * 500 fails, so it returns 2. For 800x600, the halves are 400 and 300, so it returns 1.
     */
    private static int calcSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The last album whose name matches albumToPost wins. albumExists is set true only here, and
     * onCanShare fires whether or not a match was found.
     */
    private static void checkAlbums() {
        for (FacebookAlbum album : facebookAlbums) {
            if (StringUtil.areEqual(album.getName(), albumToPost)) {
                fbAlbumId = album.albumId;
                albumExists = true;
            }
        }
        if (albumListener != null) {
            albumListener.onCanShare();
        }
    }

    /**
     * If no matching album was found, it posts a create request and ALBUM_CREATE_CALLBACK reports
     * back. Otherwise it passes the known album ID to the helper and calls onAlbumExists at once;
     * that branch assumes albumListener is set.
     */
    public static void createOrCheck(ShareAlbumHelper shareAlbumHelper) {
        FacebookManager.shareAlbumHelper = shareAlbumHelper;
        if (!albumExists) {
            Bundle bundle = new Bundle();
            bundle.putString("name", albumToPost);
            GraphRequest request = new GraphRequest(accessToken, "/" + accessToken.getUserId() + "/albums", null, HttpMethod.POST, ALBUM_CREATE_CALLBACK);
            request.setParameters(bundle);
            request.setCallback(ALBUM_CREATE_CALLBACK);
            request.executeAsync();
        } else {
            FacebookManager.shareAlbumHelper.setFbAlbumID(fbAlbumId);
            albumListener.onAlbumExists();
        }
    }

    /**
     * Posts each media URL to fbAlbumId, so createOrCheck must have produced an album ID first.
     * Requests go out in sequential batches inside the Runnable given to Run.now. Each batch
     * reports its successes to the app's server, and a toast and note cleanup follow the last
     * batch.
     */
    public static void publish_album(final List<MediaURL> mediaList, final String event_id) {
        shareCanceled = false;
        final ArrayList<String> facebook_media_ids = new ArrayList<>();
        final ArrayList<String> shared_media_ids = new ArrayList<>();
        final int size = mediaList.size();
        // An empty list ends the share at once with an error, and no request is sent.
        if (size == 0) {
            albumListener.onError("All media in this album has been shared already or there is no media to share.");
            if (shareAlbumHelper!= null) {
                shareAlbumHelper.cancelNote();
            }
        } else {
            Run.now(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    // The outer loop stops when every item has been sent or a cancel is seen,
                    // which is only checked before each new batch.
                    while (i < mediaList.size() && !shareCanceled) {
                        // Photos are posted in batches of up to five requests
                        ArrayList<GraphRequest> requestBatch = new ArrayList<>();
                        // Both counters advance together, and the outer i carries across batches.
                        // Twelve items go out as batches of 5, 5 and 2.
                        for (int j = 0; j < 5 && i < mediaList.size(); j++, i++) {
                            Bundle bundle = new Bundle();
                            MediaURL media = mediaList.get(i);
                            bundle.putString("url", media.getUrl());
                            GraphRequest request = new GraphRequest(accessToken, "/" + fbAlbumId + "/photos",
                                    bundle, HttpMethod.POST, new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse graphResponse) {
                                    if (graphResponse.getError() != null)
                                        Log.e(".PhotoApp.Debug.Facebook", "Publish album request error: " +
                                                graphResponse.getError().getErrorMessage());
                                    if (graphResponse.getError() == null) {
                                        JSONObject jObject = graphResponse.getJSONObject();
                                        String facebook_media_id = jObject.optString("id");
                                        facebook_media_ids.add(facebook_media_id);
                                        // Uses uploaded, not i, as the index, because the callback
                                        // runs after i has already moved past this request.
                                        shared_media_ids.add(mediaList.get(uploaded).getID());
                                    }
                                    // Incremented on failures too, so later responses keep mapping
                                    // to later media.
                                    uploaded++;
                                }
                            });

                            request.setParameters(bundle);
                            requestBatch.add(request);
                        }
                        GraphRequestBatch batch = new GraphRequestBatch(requestBatch);
                        batch.addCallback(new GraphRequestBatch.Callback() {
                            @Override
                            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                                // Progress uses the full list size and the number of successful
                                // uploads so far. This batch's successful media IDs are joined
                                // with commas and sent synchronously; a failure there is only
                                // logged.
                                shareAlbumHelper.updateNote(size, facebook_media_ids.size());
                                StringBuilder b = new StringBuilder();
                                for (String id: shared_media_ids) {
                                    b.append(id).append(",");
                                }
                                if (b.length() > 0 && b.charAt(b.length() - 1) == ',') {
                                    b.deleteCharAt(b.length() - 1);
                                }
                                FacebookShareServerCall call = new FacebookShareServerCall(fbAlbumId, event_id, b.toString());
                                try {
                                    JSONFactoryV2.makeSynchronizedCall(call);
                                } catch (Exception e) {
                                    Log.w(".PhotoApp.Debug.Facebook", "Exception caught while updating shared media on our side: " + e.getMessage());
                                } finally {
                                    // Cleared in finally, so each batch reports only its own IDs
                                    // even when the server call fails.
                                    shared_media_ids.clear();
                                }
                            }
                        });
                        // Blocks until this batch and its callback finish, so batches never
                        // overlap and the cancel flag is re-read between them.
                        batch.executeAndWait();
                    }
                    // The toast is posted to the UI thread. On cancel it reports the number of
                    // successful uploads so far.
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            if (shareCanceled) {
                                shareAlbumHelper.getToolkit().shortToast(String.format("Share canceled. %d pictures have been shared", facebook_media_ids.size()));
                            } else {
                                shareAlbumHelper.getToolkit().shortToast("Your Album has been shared.");
                            }
                        }
                    });
                    // The progress note is dismissed after the loop, whether it finished or was
                    // cancelled.
                    shareAlbumHelper.cancelNote();
                }
            });
        }
    }

    /**
     * Takes effect only between batches; a batch that has started still completes and is reported.
     */
    public static void cancelShare() {
        shareCanceled = true;
    }

    public static void handleShareAlbumError(String message) {
        if (albumListener != null) {
            albumListener.onError(message);
        }
    }

    public interface FacebookListener {
        void onUserRetrieved(FacebookUser user, AccessToken accessToken);
        void onFailedLogIn(FacebookException exception);
        void onLoginSuccess(String token, String userId);
        void onUserCanceledLogin();
        void onSharedStatus(boolean status);
    }

    /**
     * Calls in the album flow arrive in order: onCanShare after the lookup, then onAlbumCreated or
     * onAlbumExists, with onError able to end the flow at any step.
     */
    public interface ShareAlbumListener {
        void onError(String err);
        void onCanShare();
        void onAlbumCreated();
        void onAlbumExists();
        void onLoginForPublishPhoto();
    }

    /**
     * Resets the album state left by a previous share and derives the album name from the current
     * event. It starts the album lookup, and through Run.now links the Facebook account to the app
     * user with the new token.
     */
    public static FacebookCallback<LoginResult> login_for_photos_callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            facebookAlbums.clear();
            uploaded = 0;
            albumExists = false;
            albumToPost = "PhotoApp - " + StaticData.eventData().getEvent(null, null).getTitle();
            accessToken = loginResult.getAccessToken();
            Log.d(".PhotoApp.Debug.Facebook", "Access Token Received: " + accessToken + " Album To Post: " + albumToPost);
            read_facebook_photos();
            final String userId = loginResult.getAccessToken().getUserId();
            Run.now(new Runnable() {
                @Override
                public void run() {
                    UserController.bridgeFacebook(userId, accessToken.getToken(), null, null, null);
                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(".PhotoApp.Debug.Facebook", "OnError: " + e);
        }
    };

    /**
     * On an authorization error while the SDK still holds a current token, it logs out instead of
     * notifying the listener. Every other error goes to onFailedLogIn.
     */
    public static FacebookCallback<LoginResult> login_result_callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            accessToken = loginResult.getAccessToken();
            Log.d(".PhotoApp.Debug.Facebook", "Access Token Received: " + accessToken);
            if (callListener != null) callListener.onLoginSuccess(accessToken.getToken(), accessToken.getUserId());
        }

        @Override
        public void onCancel() {
            Log.d(".PhotoApp.Debug.Facebook", "onCancel");
            if (callListener != null) callListener.onUserCanceledLogin();
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(".PhotoApp.Debug.Facebook", "onError: " + e.toString());
            if (e instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                loginManager.logOut();
            } else if (callListener != null) callListener.onFailedLogIn(e);
        }
    };

    private static FacebookCallback<LoginResult> login_for_publish = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            accessToken = loginResult.getAccessToken();
            Log.d(".PhotoApp.Debug.Facebook", "Access code: " + loginResult.getAccessToken() + " User Id: " + loginResult.getAccessToken().getUserId());
            Log.d(".PhotoApp.Debug.Facebook", "Login for publish success");
            callListener.onLoginSuccess(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
        }

        @Override
        public void onCancel() {
            Log.d(".PhotoApp.Debug.Facebook", "Login for publish cancel");
            callListener.onUserCanceledLogin();
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(".PhotoApp.Debug.Facebook", "Login for publish error");
            callListener.onFailedLogIn(e);
        }
    };

    /**
     * An error dismisses the progress note only when albumListener is set. A cancel is ignored.
     */
    private static FacebookCallback<LoginResult> login_for_publish_photos = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            accessToken = loginResult.getAccessToken();
            if (albumListener != null) {
                albumListener.onLoginForPublishPhoto();
            }
        }

        @Override
        public void onCancel() {}

        @Override
        public void onError(FacebookException e) {
            if (albumListener != null) {
                albumListener.onError("Unable to share photos at this time.");
                if (shareAlbumHelper != null) {
                    shareAlbumHelper.cancelNote();
                }
            }
        }
    };

    private static FacebookCallback<Sharer.Result> SHARE_RESULT = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            callListener.onSharedStatus(true);
        }

        @Override
        public void onCancel() {
            callListener.onSharedStatus(false);
        }

        @Override
        public void onError(FacebookException error) {
            callListener.onSharedStatus(false);
        }};

    /**
     * Reads only the "data" array of this one response into facebookAlbums, then checks for a
     * match. A missing response or JSON body reports an error and dismisses the note.
     */
    private static GraphRequest.Callback ALBUMS_CALLBACK = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse graphResponse) {
            if (graphResponse != null && graphResponse.getJSONObject() != null) {
                Log.d(".PhotoApp.Debug.Facebook", graphResponse.getRawResponse());
                JSONObject json_response = graphResponse.getJSONObject();
                JSONArray jArray = json_response.optJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.optJSONObject(i);
                    facebookAlbums.add(new FacebookAlbum(jObject));
                }
                checkAlbums();
            } else {
                albumListener.onError("An error occurred while checking whether this " +
                        "album exists. Please try again.");
                if (shareAlbumHelper != null) {
                    shareAlbumHelper.cancelNote();
                }
            }
        }
    };

    /**
     * Stores the returned ID. onAlbumCreated fires only when isGoodString accepts it; otherwise
     * nothing is reported. A missing response reports an error and dismisses the note.
     */
    private static GraphRequest.Callback ALBUM_CREATE_CALLBACK = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse graphResponse) {
            if (graphResponse != null && graphResponse.getJSONObject() != null) {
                JSONObject json_response = graphResponse.getJSONObject();
                fbAlbumId = json_response.optString("id");
                if (StringUtil.isGoodString(fbAlbumId)) {
                    albumListener.onAlbumCreated();
                }
            } else {
                albumListener.onError("An error occurred while attempting to create this new album. Please try again.");
                if (shareAlbumHelper != null) {
                    shareAlbumHelper.cancelNote();
                }
            }
        }
    };
}

// Stand-in for the Facebook SDK's ShareApi (a service we cannot reach): posts each photo as JPEG to
// the local server (POST {photoapp.server}/graph/me/photos, multipart "source") with the current
// token on a background thread, and answers the callback on the main thread with the post id.
package com.facebook.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.ByteArrayOutputStream;

public final class ShareApi {
    public static void share(final SharePhotoContent content, final FacebookCallback<Sharer.Result> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = null;
                for (SharePhoto photo : content.getPhotos()) {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    photo.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    Bundle params = new Bundle();
                    params.putByteArray("source", jpeg.toByteArray());
                    response = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", params, HttpMethod.POST, null).executeAndWait();
                    if (response.getError() != null) break;
                }
                final GraphResponse last = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (last == null || last.getError() != null) {
                            callback.onError(new FacebookException(last == null ? "Nothing to share" : last.getError().getErrorMessage()));
                        } else {
                            callback.onSuccess(new Sharer.Result(last.getJSONObject().optString("post_id", last.getJSONObject().optString("id"))));
                        }
                    }
                });
            }
        }).start();
    }
}

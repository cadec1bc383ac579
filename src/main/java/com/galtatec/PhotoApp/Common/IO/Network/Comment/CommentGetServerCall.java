/*
 * Fetches every comment on one media item. The constructor sends the media id under the key "id".
 * generate() parses the body only when the call succeeded, and getComments() turns the parsed JSON
 * entries into MediaComment models.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Comment;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaComment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CommentGetServerCall extends ServerCall {

    protected CommentGetJSONResponse commentGetJSONResponse;

    public CommentGetServerCall(String _media_id) {
        url = "https://api.pictures.example/api/comment/";
        wrap = true;

        parameters.add(new StringParameter("id", _media_id));
    }

    @Override
    public void generate() {
        // A failed call or a parse error leaves the parsed reply null, which getComments() treats
        // as no comments.
        if (isCallSuccessful()) {
            try {
                Gson gson = new Gson();
                commentGetJSONResponse = gson.fromJson(response.rawResponse, CommentGetJSONResponse.class);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    public List<MediaComment> getComments() {
        // Returns a new list every time, empty when nothing was parsed or the comments array was
        // absent, so callers need no null check.
        List<MediaComment> toReturn = new ArrayList<>();

        if (commentGetJSONResponse != null && commentGetJSONResponse.comments != null) {
            for (MediaComment.MediaCommentJSON commentJSON : commentGetJSONResponse.comments) {
                toReturn.add(commentJSON.toModel());
            }
        }

        return toReturn;
    }

    public static class CommentGetJSONResponse {
        public List<MediaComment.MediaCommentJSON> comments;
    }
}

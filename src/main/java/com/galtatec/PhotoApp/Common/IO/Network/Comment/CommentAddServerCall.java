/*
 * Builds the request that adds a comment to a media item within an event, and turns the server's
 * reply into an update on a local MediaComment. The constructor fills the inherited url and
 * parameter list. generate() runs once the response is present and stores the parsed reply, which
 * updateComment() then reads.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Comment;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaComment;
import com.google.gson.Gson;

public class CommentAddServerCall extends ServerCall {
    protected CommentAddJSONResponse commentAddJSONResponse;

    public CommentAddServerCall(String _event_id, String _media_id, String _comment) {
        url = "https://api.pictures.example/api/comment/add";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("event_id", _event_id));
        parameters.add(new StringParameter("media_id", _media_id));
        parameters.add(new StringParameter("comment", _comment));
    }

    @Override
    public void generate() {
        try {
            Gson gson = new Gson();
            // Parses the raw body without checking whether the call succeeded; a parse failure is
            // logged and leaves the parsed reply null, so updateComment() then does nothing.
            commentAddJSONResponse = gson.fromJson(response.rawResponse, CommentAddJSONResponse.class);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    public void updateComment(MediaComment comment) {
        if (comment == null || commentAddJSONResponse == null)
            return;

        comment.updateAdded(commentAddJSONResponse.comment);
    }

    public static class CommentAddJSONResponse {
        public MediaComment.MediaCommentJSON comment;
    }
}

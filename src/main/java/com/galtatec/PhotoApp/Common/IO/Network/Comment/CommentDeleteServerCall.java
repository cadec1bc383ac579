/*
 * Builds the request that deletes one comment, sending the comment id under "id" along with the
 * media id. There is no generate() override, so the reply gets only ServerCall's own handling.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Comment;

import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringParameter;

public class CommentDeleteServerCall extends ServerCall {

    public CommentDeleteServerCall(String _comment_id, String _media_id) {
        url = "https://api.pictures.example/api/comment/delete";
        callType = 1;
        wrap = true;

        parameters.add(new StringParameter("id", _comment_id));
        parameters.add(new StringParameter("media_id", _media_id));
    }
}

/*
 * Gives one static entry point per comment operation. Each builds the matching call, sends it
 * through JSONFactoryV2.makeCall, reports it to an optional listener tagged with its Call value,
 * and returns it. Request errors are logged rather than rethrown, so callers always get the call
 * object back and must inspect it for failure themselves.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Comment;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;

public class CommentController {
    public enum Call {
        GET,
        ADD,
        DELETE
    }

    /**
     * Invoked from inside get, add or delete after makeCall returns or throws, with the same call
     * object those methods return.
     */
    public static interface CommentListener {
        void onServerCall(Call callType, ServerCall call);
    }

    public static CommentGetServerCall get(String media_id, CommentListener listener ) {
        CommentGetServerCall call = new CommentGetServerCall(media_id);

        try {
            JSONFactoryV2.makeCall(call);
        }catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.GET, call);
            return call;
        }
    }

    public static CommentAddServerCall add(String _event_id, String _media_id, String _comment, CommentListener listener) {
        CommentAddServerCall call = new CommentAddServerCall(_event_id, _media_id, _comment);

        try {
            JSONFactoryV2.makeCall(call);
        }catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.ADD, call);
            return call;
        }
    }

    public static CommentDeleteServerCall delete(String _comment_id, String _media_id, CommentListener listener) {
        CommentDeleteServerCall call = new CommentDeleteServerCall(_comment_id, _media_id);

        try {
            JSONFactoryV2.makeCall(call);
        }catch (Exception ex) {
            Log.printStackTrace(ex);
        } finally {
            if (listener != null)
                listener.onServerCall(Call.DELETE, call);
            return call;
        }
    }
}

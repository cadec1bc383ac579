/*
 * Static entry points that each build one media ServerCall, run it through JSONFactoryV2, and hand
 * the same call object back. Fetches of ids, media and legacy media go through makeCall, while
 * like, unlike, flag and delete go through makeSynchronizedCall. Every method logs any exception
 * and then, in a finally block, notifies the optional listener with a Call value that tags which
 * operation ran. It then returns the call, whose state the caller inspects to learn the outcome.
 */
package com.galtatec.PhotoApp.Common.IO.Network.Media;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;

import java.util.List;

public class MediaController
{
    /**
     * Builds a MediaIDsServerCall for the event, which the listener receives as Call.GET_IDS.
     */
    public static MediaIDsServerCall getMediaIDs(String event_id, MediaListener listener)
    {
        MediaIDsServerCall mediaIDsServerCall = new MediaIDsServerCall(event_id);

        try
        {
            JSONFactoryV2.makeCall(mediaIDsServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            // Because the return sits in finally, anything escaping the try, even a throwable that
            // the Exception catch does not cover, is discarded and the call is still returned; the
            // same holds for every method here.
            if(listener != null)
            {
                listener.onServerCall(Call.GET_IDS, mediaIDsServerCall);
            }

            // The listener is always notified and the call is always returned, even on errors
            return mediaIDsServerCall;
        }
    }

    /**
     * Sends the ids of the given Media items in one request. A null or empty list still makes the
     * call, just without an id parameter.
     */
    public static MediaGetServerCall getMedia(List<Media> media, MediaListener listener)
    {
        MediaGetServerCall mediaGetServerCall = new MediaGetServerCall(media);

        try
        {
            JSONFactoryV2.makeCall(mediaGetServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            if(listener != null)
            {
                // This reports Call.GET, not Call.GET_IDS, so listeners can tell an id fetch
                // from a media fetch by the enum alone.
                listener.onServerCall(Call.GET, mediaGetServerCall);
            }

            return mediaGetServerCall;
        }
    }

    /**
     * Runs the like through makeSynchronizedCall rather than makeCall, as unlikeMedia, flagMedia
     * and deleteMedia also do; the listener gets Call.LIKE.
     */
    public static LikeServerCall likeMedia(String media_id, String event_id, MediaListener listener)
    {
        LikeServerCall likeServerCall = new LikeServerCall(media_id, event_id);

        try
        {
            JSONFactoryV2.makeSynchronizedCall(likeServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            if(listener != null)
            {
                listener.onServerCall(Call.LIKE, likeServerCall);
            }

            return likeServerCall;
        }
    }

    /**
     * Sends only the media id, with no event id, and reports Call.UNLIKE.
     */
    public static UnLikeServerCall unlikeMedia(String media_id, MediaListener listener)
    {
        UnLikeServerCall unLikeServerCall = new UnLikeServerCall(media_id);

        try
        {
            JSONFactoryV2.makeSynchronizedCall(unLikeServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            if(listener != null)
            {
                listener.onServerCall(Call.UNLIKE, unLikeServerCall);
            }

            return unLikeServerCall;
        }
    }

    public static FlagServerCall flagMedia(String media_id, MediaListener listener)
    {
        FlagServerCall flagServerCall = new FlagServerCall(media_id);

        try
        {
            JSONFactoryV2.makeSynchronizedCall(flagServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            if(listener != null)
            {
                listener.onServerCall(Call.FLAG, flagServerCall);
            }

            return flagServerCall;
        }
    }

    /**
     * Reports Call.DELETE. DeleteServerCall defines no response fields, so any outcome check
     * relies on what ServerCall itself exposes.
     */
    public static DeleteServerCall deleteMedia(String media_id, MediaListener listener)
    {
        DeleteServerCall deleteServerCall = new DeleteServerCall(media_id);

        try
        {
            JSONFactoryV2.makeSynchronizedCall(deleteServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            if(listener != null)
            {
                listener.onServerCall(Call.DELETE, deleteServerCall);
            }

            return deleteServerCall;
        }
    }

    /**
     * Uses the legacy fetch, reported as Call.LEGACY_GET; its getMedia returns an empty list, not
     * null, when nothing was parsed.
     */
    public static LegacyMediaGetServerCall getSingleMediaLegacy(String media_id, MediaListener listener)
    {
        LegacyMediaGetServerCall legacyMediaGetServerCall = new LegacyMediaGetServerCall(media_id);

        try
        {
            JSONFactoryV2.makeCall(legacyMediaGetServerCall);
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }
        finally
        {
            if(listener != null)
            {
                listener.onServerCall(Call.LEGACY_GET, legacyMediaGetServerCall);
            }

            return legacyMediaGetServerCall;
        }
    }

    /**
     * Tags each listener callback with the operation that produced it, because the callback
     * receives the call only as a base ServerCall.
     */
    public static enum Call
    {
        GET_IDS, GET, LEGACY_GET, LIKE, UNLIKE, GET_LIKES, EDIT_CAPTION, FLAG, DELETE
    }

    public interface MediaListener
    {
        /**
         * Runs on the thread that invoked the controller method, after the request attempt, and
         * receives the same concrete call that the caller gets back.
         */
        void onServerCall(Call call, ServerCall serverCall);
    }
}

/*
 * Shares an album's media by posting a progress notification, asking the server which media are
 * already in the album, and handing URLs for the rest to FacebookManager.publish_album. The
 * constructor posts the notification and copies the media list. setFbAlbumID should be called
 * before getPreviouslyShared runs, because that runnable stops with an error when fbAlbumID and
 * eventID fail StringUtil.areGoodStrings. getPreviouslyShared fills previouslySharedMedia,
 * removePreviouslyShared narrows fullMediaList into mediaToShare, and getMediaURLS(false) fetches
 * and publishes URLs for those ids. getMediaURLS(true) skips the lookup and shares everything.
 * cancelNote removes the notification and empties all three lists.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.Media.FacebookSharedServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaURLServerCall;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaShort;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaURL;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.ShareAlbumNotification;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.google.ads.conversiontracking.R;

import java.util.ArrayList;

public class ShareAlbumHelper{

    private final ToolKit toolKit;

    private ShareAlbumNotification noteView;
    private NotificationManager manager;
    private NotificationCompat.Builder mBuilder;

    private String fbAlbumID = null;
    private String eventID = null;

    /**
     * Media entries copied from the MediaList at construction; these are the ids used both by the
     * lookup and by a share-all.
     */
    private final ArrayList<MediaShort> fullMediaList = new ArrayList<>();
    /**
     * Ids the server reports as already shared to fbAlbumID, filled by getPreviouslyShared.
     */
    private final ArrayList<String> previouslySharedMedia = new ArrayList<>();
    /**
     * Ids still to share, rebuilt by removePreviouslyShared and read by getMediaURLS(false).
     */
    private final ArrayList<String> mediaToShare = new ArrayList<>();

    public ShareAlbumHelper(final ToolKit toolKit, MediaList mediaList){
        this.toolKit = toolKit;

        // The view is given to setContent below, so updateNote can change it and rebuild the
        // notification from the same builder.
        noteView = new ShareAlbumNotification(toolKit.context.getPackageName(), R.layout.common_signin_btn_text_light, toolKit);
        manager = (NotificationManager) toolKit.context.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(toolKit.context);
        mBuilder.setSmallIcon(2130837578);
        mBuilder.setContent(noteView);
        mBuilder.setContentIntent(noteView.getIntent());

        // The same id 1111110 is used by updateNote and cancelNote, so they replace or remove this
        // one notification.
        manager.notify(1111110, mBuilder.build());

        fullMediaList.addAll(mediaList.getMediaShort());

        // Get eventID for later
        eventID = StaticData.eventID();
    }

    public ToolKit getToolkit(){return toolKit;}

    public void setFbAlbumID(String id){
        fbAlbumID = id;
    }

    /**
     * Fetches URLs in batches of 100 ids and passes the collected list to
     * FacebookManager.publish_album with the current StaticData event id. With shareAll false it
     * reads mediaToShare on the calling thread, skips batches whose call fails, and still
     * publishes what succeeded. With shareAll true it reads fullMediaList inside a Runnable given
     * to Run.now, and the first failed batch reports an error and stops without publishing.
     */
    public void getMediaURLS(boolean shareAll){
        final ArrayList<MediaURL> mediaURLs = new ArrayList<>();



        if(!shareAll) {
            // Example: 250 ids give batches starting at 0, 100 and 200, with the last holding ids
            // 200 to 249, so three server calls are made. An empty mediaToShare makes no calls and
            // publishes an empty list.
            for(int i = 0; i < mediaToShare.size(); i+=100){
                StringBuilder ids_builder = new StringBuilder();

                for(int j = i; j < (i+100) && j < mediaToShare.size(); j+=1){
                    ids_builder.append(mediaToShare.get(j)).append(",");
                }

                // Each batch holds at least one id, so this always drops the trailing comma,
                // turning "a,b," into "a,b".
                if(ids_builder.charAt(ids_builder.length() - 1) == ','){
                    ids_builder.deleteCharAt(ids_builder.length() - 1);
                }

                MediaURLServerCall serverCall = new MediaURLServerCall(ids_builder.toString());

                try{
                    JSONFactoryV2.makeCall(serverCall);
                }catch (Exception e){Log.printStackTrace(e);}
                finally {
                    // Because the check sits in finally, a call that threw is still tested, and
                    // isCallSuccessful decides whether its URLs are kept.
                    if(serverCall.isCallSuccessful()){
                        for(MediaURL.MediaURLJSON mediaURLS : serverCall.getMediaURLs()){
                            mediaURLs.add(new MediaURL(mediaURLS));
                        }
                    }
                }
            }

            FacebookManager.publish_album(mediaURLs, StaticData.eventID());
        }else {
            Run.now(new Runnable() {
                @Override
                public void run() {
                    // Uses the same batching as above, but over every media entry rather than only
                    // the unshared ones.
                    for (int i = 0; i < fullMediaList.size(); i += 100) {
                        StringBuilder ids_builder = new StringBuilder();

                        for (int j = i; j < (i + 100) && j < fullMediaList.size(); j += 1) {
                            ids_builder.append(fullMediaList.get(j).getId()).append(",");
                        }

                        if (ids_builder.charAt(ids_builder.length() - 1) == ',') {
                            ids_builder.deleteCharAt(ids_builder.length() - 1);
                        }

                        MediaURLServerCall serverCall = new MediaURLServerCall(ids_builder.toString());

                        try {
                            JSONFactoryV2.makeCall(serverCall);
                        } catch (Exception e) {
                            Log.printStackTrace(e);
                        } finally {
                            if (serverCall.isCallSuccessful()) {
                                for (MediaURL.MediaURLJSON mediaURLS : serverCall.getMediaURLs()) {
                                    mediaURLs.add(new MediaURL(mediaURLS));
                                }
                            } else {
                                // A failed batch aborts the whole share: URLs gathered from
                                // earlier batches are dropped and publish_album is never reached.
                                FacebookManager.handleShareAlbumError("An error occurred while trying to share this album. Please try again or contact support.");
                                return;
                            }
                        }
                    }

                    FacebookManager.publish_album(mediaURLs, StaticData.eventID());

                }
            });
        }
    }

    /**
     * Keeps each id of fullMediaList that is not in previouslySharedMedia. For example, full ids
     * a, b, c with b already shared leave a and c. Order and duplicates from fullMediaList are
     * kept, and each contains check scans the whole shared list.
     */
    private void removePreviouslyShared(){
        mediaToShare.clear();

        if(previouslySharedMedia.isEmpty()){
            for(MediaShort ms : fullMediaList){
                mediaToShare.add(ms.getId());
            }
        }else {
            for (MediaShort mShort : fullMediaList) {
                if (!previouslySharedMedia.contains(mShort.getId())) {
                    mediaToShare.add(mShort.getId());
                }
            }
        }
    }
    /**
     * Looks up which media are already in fbAlbumID and then shares only the rest through
     * getMediaURLS(false), all within this run. Ids that fail the check, or a failed lookup, are
     * reported through FacebookManager.handleShareAlbumError and end the run before anything is
     * published.
     */
    public Runnable getPreviouslyShared = new Runnable(){

        @Override
        public void run() {
            if(!StringUtil.areGoodStrings(fbAlbumID, eventID)){
                try {
                    throw new Exception("These strings are no good!");
                }catch (Exception e){
                    e.printStackTrace();
                    FacebookManager.handleShareAlbumError("An error occurred while trying to share this album. Please try again or contact support.");
                }
                return;
            }

            StringBuilder media_ids_builder = new StringBuilder();

            // All ids go into one comma-separated list sent in a single call, unlike the 100-id
            // batches in getMediaURLS.
            for(MediaShort mShort : fullMediaList){
                media_ids_builder.append(mShort.getId()).append(",");
            }

            if(media_ids_builder.charAt(media_ids_builder.length() - 1) == ','){
                media_ids_builder.deleteCharAt(media_ids_builder.length() - 1);
            }

            final FacebookSharedServerCall serverCall = new FacebookSharedServerCall(fbAlbumID, media_ids_builder.toString());

            try {
                JSONFactoryV2.makeCall(serverCall);
            } catch (Exception e) {
                Log.printStackTrace(e);
            } finally {
                if (serverCall.isCallSuccessful()) {
                    previouslySharedMedia.addAll(serverCall.getShared());
                }else{
                    // Without a successful response there is no shared list to filter by, so the
                    // run stops here instead of sharing everything.
                    FacebookManager.handleShareAlbumError("An error occurred while trying to share this album. Please try again or contact support.");
                    return;
                }
            }

            // remove previously shared from the total album so we don't share them twice
            removePreviouslyShared();

            getMediaURLS(false);
        }
    };

    /**
     * Updates the custom view and re-posts under id 1111110, replacing the notification already
     * shown rather than adding a second one.
     */
    public void updateNote(int size , int fb_id_size){
        noteView.updateNote(size, fb_id_size);
        manager.notify(1111110, mBuilder.build());
    }

    public void cancelNote(){
        manager.cancel(1111110);
        cleanUp();
    }

    /**
     * Empties all three lists so the helper no longer holds the album's media; a later
     * getMediaURLS finds no ids to fetch.
     */
    public void cleanUp(){
        if(mediaToShare != null){
            mediaToShare.clear();
        }

        if(previouslySharedMedia != null){
            previouslySharedMedia.clear();
        }

        if(fullMediaList != null){
            fullMediaList.clear();
        }
    }
}

/*
 * Keeps one user's media list for one event and keeps an AlbumRecyclerAdapter in step with it.
 * initList and refresh ask StaticData for the list: a full load when none is held, an update
 * otherwise. getPage asks for the next page. Every answer comes back through DATA_LOADED_LISTENER,
 * which drops answers for another user or event and calls notifyChanged to refresh the adapter.
 * isLoadingPage lets only one page request run at a time, and eventHasNoMedia stops paging until
 * initList or refresh clears it.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaError;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.StaticData;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumDataHelper {
    protected final ToolKit toolKit;
    protected final String eventID;
    protected final String userID;
    protected final AlbumRecyclerAdapter adapter;

    protected MediaList mediaList;
    /**
     * Set by getPage and cleared only in the MEDIA branch of DATA_LOADED_LISTENER, so a page
     * answer must arrive before another page can be requested.
     */
    protected AtomicBoolean isLoadingPage = new AtomicBoolean(false);
    protected boolean eventHasNoMedia = false;
    protected AlbumDataRefreshListener refreshListener;

    public AlbumDataHelper(ToolKit toolKit, String eventID, String userID, AlbumRecyclerAdapter adapter) {
        this.toolKit = toolKit;
        this.eventID = eventID;
        this.userID = userID;
        this.adapter = adapter;
    }

    // region << Fetch/Refresh Data >>

    protected final StaticData.OnDataLoadedListener DATA_LOADED_LISTENER = new StaticData.OnDataLoadedListener() {
        @Override
        public void onDataLoaded(RefreshableData dataType, final Object dataID, final Object data) {
            switch (dataType) {
                case MEDIA_LIST:
                    // Answers are tagged with {userId, eventId} and matched case-insensitively.
                    // Arrays shorter than two, or with empty ids, are ignored.
                    if (dataID instanceof String[]) {
                        String[] idArray = (String[])dataID;
                        if (idArray != null &&  idArray.length >= 2) {
                            String userId = idArray[0];
                            String eventId = idArray[1];
                            if (StringUtil.areGoodStrings(userId, eventId) && userId.equalsIgnoreCase(userID) && eventId.equalsIgnoreCase(eventID)) {
                                if (data instanceof MediaList) {
                                    // The answer is adopted only when no list is held yet;
                                    // otherwise the existing mediaList reference is kept.
                                    if (mediaList == null) mediaList = (MediaList)data;
                                    Log.v("Photo.Debug.Album", "AlbumDataHelper onDataLoaded MEDIA_LIST data instanceof MediaList notifyDataSetChanged");
                                    notifyChanged();
                                    if (refreshListener != null) {
                                        refreshListener.onListRefreshed();
                                    }

                                } else if (data == null){
                                    // A null answer still refreshes the adapter and tells the
                                    // refresh listener, so a pending refresh is reported as
                                    // finished.
                                    Log.v("Photo.Debug.Album", "AlbumDataHelper onDataLoaded MEDIA_LIST data == null notifyDataSetChanged");
                                    notifyChanged();
                                    if (refreshListener != null) {
                                        refreshListener.onListRefreshed();
                                    }
                                }
                            }
                        }
                    }

                    break;
                case MEDIA:
                    // As for MEDIA_LIST, a page for another user or event (the session changed under
                    // this feed) is ignored: its refresh would ask for the next page at once, without end.
                    if (!(dataID instanceof String[]) || !userID.equalsIgnoreCase(((String[]) dataID)[0]) || !eventID.equalsIgnoreCase(((String[]) dataID)[1])) {
                        break;
                    }
                    // Every outcome clears isLoadingPage inside Run.ui, an unknown data type
                    // included, so the next getPage can go ahead. Only null, MediaList and
                    // MediaError also refresh the adapter.
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            if (data == null) {
                                Log.w("Photo.Debug.Album", "AlbumDataHelper onDataLoaded MEDIA data == null notifyDataSetChanged");
                                isLoadingPage.set(false);
                                notifyChanged();

                            } else if (data instanceof MediaList) {
                                Log.v("Photo.Debug.Album", "AlbumDataHelper onDataLoaded MEDIA data instanceof MediaList notifyDataSetChanged");
                                isLoadingPage.set(false);
                                notifyChanged();

                            } else if (data instanceof MediaError) {
                                Log.v("Photo.Debug.Album", "AlbumDataHelper onDataLoaded MEDIA data instanceof MediaError notifyDataSetChanged");
                                isLoadingPage.set(false);
                                notifyChanged();

                            } else {
                                isLoadingPage.set(false);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Returns what StaticData already holds so the view can draw at once, using a null listener.
     * 50 ms later it requests a full load if that was null, or an update otherwise, and the
     * results arrive in DATA_LOADED_LISTENER.
     */
    protected MediaList initList() {
        eventHasNoMedia = false;
        mediaList = StaticData.eventData().getMediaList(toolKit, null);
        Run.later(new Runnable() {
            @Override
            public void run() {
                if (mediaList == null) {
                    StaticData.eventData().getMediaList(toolKit, DATA_LOADED_LISTENER);
                } else {
                    StaticData.eventData().updateMediaList(toolKit, DATA_LOADED_LISTENER);
                }
            }
        }, 50, TimeUnit.MILLISECONDS);
        return mediaList;
    }

    /**
     * Same request as initList, but sent through Run.now with no delay and returning nothing. The
     * listener replaces any earlier one and is told through onListRefreshed when the MEDIA_LIST
     * answer arrives.
     */
    protected void refresh(AlbumDataRefreshListener listener) {
        refreshListener = listener;
        eventHasNoMedia = false;
        Run.now(new Runnable() {
            @Override
            public void run() {
                if (mediaList == null) {
                    StaticData.eventData().getMediaList(toolKit, DATA_LOADED_LISTENER);
                } else {
                    StaticData.eventData().updateMediaList(toolKit, DATA_LOADED_LISTENER);
                }
            }
        });
    }

    public interface AlbumDataRefreshListener {
        void onListRefreshed();
        void onNoteSettingsRefreshed();
    }
    // endregion

    public MediaList mediaList() {
        return mediaList;
    }

    protected void notifyChanged() {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                adapter.refresh(adapter.getItemCount());
            }
        });
    }

    /**
     * Does nothing once the event is marked empty. compareAndSet drops calls made while a page is
     * loading, so repeated triggers send a single request for afterID.
     */
    public void getPage(String afterID) {
        if (!eventHasNoMedia) {
            if (isLoadingPage.compareAndSet(false, true)) {
                Log.v("Photo.Debug.Album", "AlbumDataHelper getPage loading");
                StaticData.eventData().getMediaPage(toolKit, DATA_LOADED_LISTENER, afterID);
            }
        }
    }

    /**
     * Marks the event empty, which makes getPage a no-op and isAllDataLoaded true, and takes the
     * list StaticData gives for an empty event. initList or refresh clears the mark.
     */
    public void eventHasNoMedia() {
        eventHasNoMedia = true;
        mediaList = StaticData.eventData().eventHasNoMedia(toolKit);
    }

    public boolean isAllDataLoaded() {
        return eventHasNoMedia || isAllDataLoaded(null);
    }

    /**
     * Without the empty mark, this reports false while no list is held; otherwise the list decides
     * whether media after afterID is all loaded. The no-argument form passes null.
     */
    public boolean isAllDataLoaded(String afterID) {
        return eventHasNoMedia || (mediaList != null && mediaList.isAllMediaLoaded(afterID));
    }
}

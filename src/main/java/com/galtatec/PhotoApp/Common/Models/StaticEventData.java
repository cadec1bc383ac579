package com.galtatec.PhotoApp.Common.Models;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.File.Directories;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventController;
import com.galtatec.PhotoApp.Common.IO.Network.Event.EventGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaController;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaError;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaIDsServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserProfileServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Guests.GuestList;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Application event data is held here. Methods to fill and refresh.
 * Loading an event clears these objects and refills them.
 */
public class StaticEventData {
    /**
     * Event general information
     */
    protected Event event;
    /**
     * MediaList upload ids data from server and local data
     */
    protected MediaList mediaList;
    /**
     * Guest list ids data from local data
     */
    protected GuestList guestList;
    /**
     * User id of user currently in the application
     */
    protected String userId;
    /**
     * Event id current event data loaded represents
     */
    protected String eventId;
    /**
     * The invite link to the event
     */
    protected String inviteLink = null;

    public StaticEventData() {}

    /**
     * Updates existing event with new data
     * @param event new event data
     */
    public void updateEvent(final ToolKit toolKit, final Event event) {
        // A null event, or one without a usable id, is ignored entirely.
        if (event != null && StringUtil.isGoodString(event.getId())) {
            // Update current if same
            if (event.getId().equalsIgnoreCase(eventId)) {
                this.event = event;
            }
            // Persist event info
            Run.now(new Runnable() {
                @Override
                public void run() {
                    persistEvent(toolKit, event, userId, event.getId());
                }
            });
        }
    }

    public Event getEvent(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        if (refreshListener != null) {
            final String user_id = userId;
            // Snapshot the ids before the delayed run, so a clearEvent or loadIn in the meantime
            // cannot change which user and event this refresh reads, persists and reports.
            final String event_id = eventId;
            Run.later(new Runnable() {
                @Override
                public void run() {
                    try {
                        EventGetServerCall serverCall = EventController.getEvent(event_id, null);
                        if (serverCall != null && serverCall.isCallSuccessful()) {
                            Event refreshed = serverCall.getEvent();
                            Event toPersist = refreshed;

                            // The two getters are called and their results discarded. They run
                            // only while no invite link is set.
                            if (inviteLink == null && refreshed != null) {
                                Log.d(".Photo.Debug.InviteLink", "Invite link create");
                                refreshed.getUrlKey();
                                refreshed.getCreatedAt();
                            }

                            // Replace existing event info
                            if (!Thread.currentThread().isInterrupted()) {
                                // An interrupted run is one cancelled through the shared tag, so
                                // it must not touch the fields, which may already belong to
                                // another event. When an event is already held, the call updates
                                // that object in place rather than replacing it, so existing
                                // references see the new data.
                                if (event == null) {
                                    event = refreshed;
                                } else {
                                    serverCall.updateEvent(event);
                                }
                                toPersist = event;
                            }

                            // Persist event info
                            Log.d("Photo.Debug.Notifications.Routing", "StaticEventData persistEvent");
                            // This still runs after an interrupt, and then writes the refreshed
                            // event rather than the held one under the snapshotted ids. If that
                            // is null, persistEvent catches the resulting failure and logs it.
                            persistEvent(toolKit, toPersist, user_id, event_id);
                        }
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }

                    // Fire listener
                    if (!Thread.currentThread().isInterrupted()) {
                        // The listener fires even when the server call failed or threw, carrying
                        // whatever event is held, which may be the cached one or null. It is
                        // skipped only when the run was interrupted.
                        refreshListener.onDataLoaded(RefreshableData.EVENT, new String[] {user_id, event_id}, event);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_EVENT");
        }
        return event;
    }

    /**
     * Synchronized so that file writes from the several background runs do not overlap. Throwable
     * is caught so that a write failure, or a null event, never escapes into the runner.
     */
    public synchronized void persistEvent(ToolKit toolKit, Event event, String user_id, String event_id) {
        try {
            toolKit.directories()
                    .writeEventFile(Directories.SaveFile.EVENT_INFO, event.toJSONString(), user_id, event_id);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The media list must already be loaded, because the page is computed from its ids. Without
     * it, the listener gets ID_LIST_NOT_LOADED straight away on the calling thread.
     */
    public synchronized void getMediaPage(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener, final String profileId) {
        final String user_id = userId;
        final String event_id = eventId;
        final MediaList media_list = mediaList;
        if (media_list == null) {
            // Alert listeners of fail
            if (refreshListener != null) {
                refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.ID_LIST_NOT_LOADED);
            }
        } else {
            Run.now(new Runnable() {
                @Override
                public void run() {

                    // Find which are newest to load in
                    List<Media> toLoad = media_list.getMediaPageToLoad(40, profileId);
                    Log.v("Photo.Debug.Album", "StaticEventData getMediaPage toLoad: " + toLoad.size());
                    // Note that Thread.interrupted() clears the interrupt flag as it checks it.
                    // Only one listener call is made on each path, so this check runs at most
                    // once.
                    if (toLoad.isEmpty()) {
                        // Alert listeners of fail
                        if (refreshListener != null && !Thread.interrupted()) {
                            refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.NO_DATA_FOUND);
                        }
                    } else {

                        // Get updated media files
                        MediaGetServerCall serverCall = MediaController.getMedia(toLoad, null);

                        // Could not connect to server
                        if (serverCall == null) {
                            // Alert listeners of fail
                            if (refreshListener != null && !Thread.interrupted()) {
                                refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.NETWORK_ERROR);
                            }
                        } else if (serverCall.isCallSuccessful()) {

                            List<Media.MediaJSON> mediaJSON = serverCall.getMediaJSON();

                            if (mediaJSON == null) {
                                // Alert listeners of fail
                                if (refreshListener != null && !Thread.interrupted()) {
                                    refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.NETWORK_ERROR);
                                }
                            } else if (mediaJSON.isEmpty()) {

                                // Remove ids from list, they are not found
                                media_list.mediaNotFound(toLoad);

                                // Alert listeners of fail
                                if (refreshListener != null && !Thread.interrupted()) {
                                    refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.NO_DATA_FOUND);
                                }
                            } else {

                                // Remove ids from list if not found in the result
                                List<Media> notFound = new ArrayList<>();
                                Media.MediaJSON found;
                                for (Media m : toLoad) {
                                    found = null;
                                    for (Media.MediaJSON update : mediaJSON) {
                                        if (m.getId().equalsIgnoreCase(update.id)) {
                                            found = update;
                                            break;
                                        }
                                    }
                                    if (found == null) {
                                        notFound.add(m);
                                    }
                                }
                                media_list.mediaNotFound(notFound);

                                // Find and load in profiles if needed
                                Set<String> profileIds = new HashSet<>();
                                for (Media.MediaJSON update : mediaJSON) {
                                    profileIds.addAll(update.profileIds());
                                }
                                List<String> missingProfiles = media_list.missingProfiles(profileIds);
                                if (!missingProfiles.isEmpty()) {
                                    UserProfileServerCall userProfileServerCall = UserController.profiles(missingProfiles, null);
                                    if (userProfileServerCall != null && userProfileServerCall.isCallSuccessful()) {
                                        media_list.addProfiles(userProfileServerCall.getProfiles());
                                    }
                                }

                                // Update in media list
                                media_list.update(mediaJSON);

                                try {
                                    toolKit.directories()
                                            .writeEventFile(Directories.SaveFile.EVENT_MEDIA, media_list.toJSONString(), user_id, event_id);
                                } catch (Exception e) {
                                    Log.printStackTrace(e);
                                }

                                // Async, alert listeners when complete
                                if (refreshListener != null && !Thread.interrupted()) {
                                    refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, media_list);
                                }
                            }

                        } else if (serverCall.getStatusCode() == 4) {

                            // Remove ids from list, they are not found
                            media_list.mediaNotFound(toLoad);

                            // Alert listeners of fail
                            if (refreshListener != null && !Thread.interrupted()) {
                                refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.NO_DATA_FOUND);
                            }
                        } else {
                            // Alert listeners of fail
                            if (refreshListener != null && !Thread.interrupted()) {
                                refreshListener.onDataLoaded(RefreshableData.MEDIA, new String[]{user_id, event_id}, MediaError.SERVER_ERROR);
                            }
                        }
                    }
                }
            }, "RUN_TAG_CANCEL_STATIC_EVENT");
        }
    }

    protected void removeMediaFromList(List<Media> toRemove) {
        mediaList.mediaNotFound(toRemove);
    }

    /**
     * Fetches the media ids list that is from the server.
     * Only updates ids, not media.
     * @param refreshListener optional listener, the fetch only runs when given
     */
    public MediaList updateMediaList(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        if (refreshListener != null) {
            final String user_id = userId;
            final String event_id = eventId;

            Run.later(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaIDsServerCall serverCall = MediaController.getMediaIDs(event_id, null);
                        // Unlike getMediaList, there is no null check here. If the call returns
                        // null, the exception is caught below and the listener still gets the
                        // current list.
                        if (serverCall.isCallSuccessful()) {

                            // Update ids list without clearing the media map
                            MediaList refreshed = serverCall.getMediaList();

                            if (!Thread.currentThread().isInterrupted()) {
                                if (mediaList == null) {
                                    mediaList = refreshed;
                                } else {
                                    // Merges the ids into the existing list rather than replacing
                                    // it, so media already loaded are kept.
                                    mediaList.update(refreshed);
                                }

                                // Write to disk
                                toolKit.directories()
                                        .writeEventFile(Directories.SaveFile.EVENT_MEDIA, mediaList.toJSONString(), user_id, event_id);
                            }
                        }
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        refreshListener.onDataLoaded(RefreshableData.MEDIA_LIST, new String[] {user_id, event_id}, mediaList);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_EVENT");
        }
        return mediaList;
    }

    /**
     * Get the media ids for this event from the server, replacing the current list.
     * @param toolKit toolkit so media can be saved to file in local data or cache
     * @param refreshListener will be called when the new list is loaded in
     * @return the current list of media ids
     */
    public MediaList getMediaList(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        if (refreshListener != null) {
            final String user_id = userId;
            final String event_id = eventId;
            Run.later(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaIDsServerCall serverCall = MediaController.getMediaIDs(event_id, null);
                        if (serverCall != null && serverCall.isCallSuccessful()) {

                            MediaList refreshed = serverCall.getMediaList();

                            if (!Thread.currentThread().isInterrupted()) {
                                // Replaces the list outright, which drops any media already
                                // loaded. It is skipped when the run was interrupted, but the
                                // refreshed list is still written under the snapshotted ids.
                                mediaList = refreshed;
                            }

                            // Write to disk
                            toolKit.directories()
                                    .writeEventFile(Directories.SaveFile.EVENT_MEDIA, refreshed.toJSONString(), user_id, event_id);
                        }
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        // Reports the held list, which stays the previous one if the fetch failed.
                        refreshListener.onDataLoaded(RefreshableData.MEDIA_LIST, new String[] {user_id, event_id}, mediaList);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_EVENT");
        }
        return mediaList;
    }

    /**
     * Replaces the media list with an empty one and persists it
     */
    public MediaList eventHasNoMedia(final ToolKit toolKit) {
        // The new empty list is returned at once, while the write happens through Run.now.
        mediaList = new MediaList();
        Run.now(new Runnable() {
            @Override
            public void run() {
                persistMediaList(toolKit);
            }
        });
        return mediaList;
    }

    public void persistMediaList(ToolKit toolKit) {
        // Nothing is written until an event is loaded, so an empty list set before that is kept
        // only in memory.
        if (event != null) {
            persistMediaList(toolKit, mediaList, userId, eventId);
        }
    }

    private synchronized void persistMediaList(ToolKit toolKit, MediaList mediaList, String user_id, String event_id) {
        try {
            toolKit.directories()
                    .writeEventFile(Directories.SaveFile.EVENT_MEDIA, mediaList.toJSONString(), user_id, event_id);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Load in the event data from disk. Should be background threaded.
     * @param toolKit to get data cache directories
     */
    public void loadIn(ToolKit toolKit, String user_id, String event_id) {

        // Clear any existing data
        clearEvent();

        userId = user_id;
        eventId = event_id;
        Gson gson = new Gson();
        String string;

        // Load in event
        try {
            string = toolKit.directories().readEventFile(Directories.SaveFile.EVENT_INFO, userId, eventId);
            // A missing or unusable file leaves that field null, and each file is read on its own,
            // so one bad file does not stop the others from loading.
            if (StringUtil.isGoodString(string)) {
                event = new Event(gson.fromJson(string, Event.EventJSON.class));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // Load in media list
        try {
            string = toolKit.directories().readEventFile(Directories.SaveFile.EVENT_MEDIA, userId, eventId);
            if (StringUtil.isGoodString(string)) {
                mediaList = new MediaList(gson.fromJson(string, MediaList.MediaListJSON.class));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // Load in guest list
        try {
            string = toolKit.directories().readEventFile(Directories.SaveFile.EVENT_GUESTS, userId, eventId);
            if (StringUtil.isGoodString(string)) {
                guestList = new GuestList(gson.fromJson(string, GuestList.GuestListJSON.class));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Clears all data objects. Does not remove from file system.
     */
    public void clearEvent() {

        // Stop any active background threads
        Run.cancelTag("RUN_TAG_CANCEL_STATIC_EVENT");

        userId = null;
        eventId = null;
        event = null;
        mediaList = null;
        guestList = null;
        inviteLink = null;
    }
}

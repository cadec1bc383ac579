/*
 * Keeps an in-memory cache of one user's profile, events, notifications and notification settings,
 * keyed by userId. loadIn clears the cache and fills it from that user's files. The get methods
 * return the cached value at once; when given a listener, they also schedule a server refresh 50
 * ms later that updates the cache, writes some results back to the user's files and reports
 * through the listener. The refresh and paging tasks run under the tag that clearUser cancels.
 * They check the thread's interrupt flag before calling the listener, and the refreshes also check
 * it before replacing a cached field. Each of these tasks captures userId when it is scheduled, so
 * its writes and its listener call carry the id the request was made for.
 */
package com.galtatec.PhotoApp.Common.Models;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.File.Directories;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationController;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationError;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationGetServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationSettingsServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.User.MyEventsServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserGetServerCall;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvents;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationSettings;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notifications;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class StaticUserData {

    /**
     * Id that loadIn read the files under and that later writes are saved under; null after
     * clearUser, and matched case-insensitively by updateUser.
     */
    protected String userId;
    protected User user;
    protected UserEvents userEvents;
    /**
     * First page plus any appended pages; while null, getNotificationPage reports
     * FIRST_PAGE_NOT_LOADED instead of requesting.
     */
    protected Notifications notifications;
    protected NotificationSettings notificationSettings;

    /**
     * A null user, or one whose id fails StringUtil.isGoodString, is ignored; a user with a
     * different id is dropped without error.
     */
    public void updateUser(final ToolKit toolKit, final User user) {
        if(user == null || !StringUtil.isGoodString(user.id)) {
            return;
        }
        // Only the current user's cached object is replaced, and only then is it written to the
        // file saved under the current userId.
        if(userId.equalsIgnoreCase(user.id)) {
            this.user = user;
            Run.now(new Runnable() {
                @Override
                public void run() {
                    // userId here is the field read when the runnable runs, not a copy taken when
                    // updateUser was called.
                    persistUser(toolKit, user, userId);
                }
            });
        }

    }

    /**
     * Returns the cached notifications, possibly null, without waiting; the listener later gets
     * the refreshed list, or the old cache when the call fails or throws.
     */
    public Notifications getNotifications(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        if (refreshListener != null) {
            final String user_id = userId;
            Run.later(new Runnable() {

                @Override
                public void run() {

                    Notifications refreshedNotes = null;
                    try {
                        final NotificationGetServerCall serverCall = NotificationController.get(null);

                        if (serverCall != null && serverCall.isCallSuccessful()) {
                            refreshedNotes = serverCall.getNotifications();
                        }

                        // An interrupted run means the task was cancelled, so it must not
                        // overwrite the cache. A failed call leaves the cached notifications
                        // as they were.
                        if (refreshedNotes != null && !Thread.currentThread().isInterrupted()) {
                            notifications = refreshedNotes;
                        }
                    } catch (Exception e) {
                        // Exceptions from the call are logged and swallowed, and the listener call
                        // below still runs.
                        com.galtatec.Library.Debug.Log.printStackTrace(e);
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        // Passes the field rather than refreshedNotes, so the listener gets the
                        // cache as it now stands.
                        refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, notifications);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_USER");
        }
        return notifications;
    }

    /**
     * Requests the page after the last cached message and appends it; every outcome reaches the
     * listener as either a NotificationError value or the grown list.
     */
    public void getNotificationPage(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        final String user_id = userId;

        if (notifications == null) {
            if (refreshListener != null) {
                // Reported on the caller's thread, since no request is made.
                refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, NotificationError.FIRST_PAGE_NOT_LOADED);
            }
            return;
        }

        Run.now(new Runnable() {
            @Override
            public void run() {
                Notification last = null;
                // The last message's id is the cursor: with messages a, b, c the request asks for
                // what follows c; an empty list sends a null cursor.
                if(!notifications.getMessages().isEmpty()) {
                    last = notifications.getMessages().get(notifications.getMessages().size() - 1);
                }

                final NotificationGetServerCall serverCall = NotificationController.get(null, last != null ? last.getId() : null, null);

                if (serverCall != null) {

                    if (serverCall.isCallSuccessful()) {

                        List<Notification> page = serverCall.getNotificationPage();

                        if (page == null) {
                            if (refreshListener != null) {
                                // Thread.interrupted() also clears the interrupt flag, unlike the
                                // isInterrupted() checks in the refresh methods.
                                if(!Thread.interrupted())
                                    refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, NotificationError.SERVER_ERROR);
                            }
                        } else if (page.isEmpty()) {
                            if (refreshListener != null) {
                                if(!Thread.interrupted())
                                    refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, NotificationError.NO_DATA_FOUND);
                            }
                        } else {
                            // The page is added to the cached list in place, so a caller already
                            // holding this Notifications object sees it grow.
                            notifications.getMessages().addAll(page);

                            if (refreshListener != null) {
                                if(!Thread.interrupted())
                                    refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, notifications);
                            }
                        }

                    } else {
                        // Status code 4 on a failed call is reported as NO_DATA_FOUND, like an
                        // empty page; any other failure is SERVER_ERROR.
                        if(serverCall.getStatusCode() == 4) {
                            if(refreshListener != null) {
                                if(!Thread.interrupted())
                                    refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, NotificationError.NO_DATA_FOUND);
                            }
                        } else {
                            if(refreshListener != null) {
                                if(!Thread.interrupted())
                                    refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, NotificationError.SERVER_ERROR);
                            }
                        }
                    }
                } else {
                    // A null server call is reported as NETWORK_ERROR.
                    if(refreshListener!=null)
                    {
                        if(!Thread.interrupted())
                            refreshListener.onDataLoaded(RefreshableData.NOTIFICATIONS, user_id, NotificationError.NETWORK_ERROR);
                    }
                }
            }
        }, "RUN_TAG_CANCEL_STATIC_USER");
    }

    /**
     * Same pattern as getNotifications, except that a fetched settings object is also written to
     * the user's settings file.
     */
    public NotificationSettings getNotificationSettings(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        if (refreshListener != null) {
            final String user_id = userId;
            Run.later(new Runnable() {

                @Override
                public void run() {

                    NotificationSettings refreshedNoteSettings = null;
                    try {
                        final NotificationSettingsServerCall serverCall = NotificationController.getSettings(null);

                        if (serverCall != null && serverCall.isCallSuccessful()) {
                            refreshedNoteSettings = serverCall.getSettings();
                        }

                        if (refreshedNoteSettings != null && !Thread.currentThread().isInterrupted()) {
                            notificationSettings = refreshedNoteSettings;
                        }

                        // If the call failed, refreshedNoteSettings is null, so nothing is saved.
                        // The listener still fires with whatever is cached.
                        if (refreshedNoteSettings != null) {
                            String toSave = refreshedNoteSettings.toJSONString();
                            // Saved under the user_id captured at scheduling, so a user switch
                            // before the write does not redirect it to the new user's file.
                            toolKit.directories().writeUserFile(Directories.SaveFile.USER_NOTIFICATION_SETTINGS, toSave, user_id);
                        }

                    } catch (Exception e) {
                        com.galtatec.Library.Debug.Log.printStackTrace(e);
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        refreshListener.onDataLoaded(RefreshableData.NOTIFICATION_SETTINGS, user_id, notificationSettings);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_USER");
        }
        return notificationSettings;
    }

    /**
     * Also captures the OAuth token at call time, so the request uses the session that was current
     * then.
     */
    public User getUser(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {

        if (refreshListener != null) {
            final String user_id = userId;
            final String oauth_token = StaticData.oauthToken();
            Run.later(new Runnable() {

                @Override
                public void run() {

                    try {
                        final UserGetServerCall serverCall = UserController.user(user_id, oauth_token, null);

                        if (serverCall != null && serverCall.isCallSuccessful()) {
                            User.UserJSON userJSON = serverCall.getUserJSON();

                            if (userJSON != null) {

                                User refreshedUser = new User(userJSON);

                                if (!Thread.currentThread().isInterrupted()) {
                                    user = refreshedUser;
                                }

                                // The raw UserJSON, not the User object, is written; loadIn parses
                                // that same shape back into User.UserJSON with Gson.
                                Gson gson = new Gson();
                                String toSave = gson.toJson(userJSON);
                                toolKit.directories().writeUserFile(Directories.SaveFile.USER, toSave, user_id);

                            }
                        }
                    } catch (Exception e) {
                        com.galtatec.Library.Debug.Log.printStackTrace(e);
                    }

                    if (!Thread.currentThread().isInterrupted()) {
                        refreshListener.onDataLoaded(RefreshableData.USER, user_id, user);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_USER");

        }
        return user;
    }

    /**
     * Synchronized on this instance, like persistUserEvents and loadIn, so these writes and the
     * load do not overlap; any Throwable is only logged.
     */
    private synchronized void persistUser(final ToolKit toolKit, final User user, final String user_id) {
        try {
            toolKit.directories().writeUserFile(Directories.SaveFile.USER, user.toJSONString(), user_id);
        } catch (Throwable t) {
            com.galtatec.Library.Debug.Log.printStackTrace(t);
        }
    }

    /**
     * New events are merged into the existing ones through updateUserEvents rather than replacing
     * them, unless none are cached yet; the merged result is then written to the events file.
     */
    public UserEvents getUserEvents(final ToolKit toolKit, final StaticData.OnDataLoadedListener refreshListener) {
        if (refreshListener != null) {
            final String user_id = userId;
            Run.later(new Runnable() {

                @Override
                public void run() {

                    try {

                        final MyEventsServerCall serverCall = UserController.myEvents(null);

                        if(serverCall != null && serverCall.isCallSuccessful()) {

                            UserEvents refreshedUserEvents = serverCall.myEvents();

                            if (!Thread.currentThread().isInterrupted()) {
                                if(userEvents != null) {
                                    userEvents.updateUserEvents(refreshedUserEvents);
                                } else {
                                    userEvents = refreshedUserEvents;
                                }
                            }

                            toolKit.directories().writeUserFile(Directories.SaveFile.USER_EVENTS, userEvents.toJSONString(), user_id);

                        }

                    } catch (Exception e) {
                        com.galtatec.Library.Debug.Log.printStackTrace(e);
                    }

                    if(!Thread.currentThread().isInterrupted()) {
                        refreshListener.onDataLoaded(RefreshableData.USER_EVENTS, user_id, userEvents);
                    }
                }
            }, 50L, TimeUnit.MILLISECONDS, "RUN_TAG_CANCEL_STATIC_USER");

        }
        return userEvents;
    }

    /**
     * Does nothing when no events are cached; otherwise writes them under the current userId.
     */
    public void persistUserEvents(ToolKit toolKit) {
        if(userEvents != null)
            persistUserEvents(toolKit, userEvents, userId);
    }

    /**
     * Writes the given events under the given id, regardless of what is cached.
     */
    public synchronized void persistUserEvents(ToolKit toolKit, UserEvents userEvents, String user_id) {
        try {
            String eventsToSave = userEvents.toJSONString();
            toolKit.directories().writeUserFile(Directories.SaveFile.USER_EVENTS, eventsToSave, user_id);
        } catch (Throwable t) {
            Log.printStackTrace(t);
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Cancels pending work under the shared tag first, then empties every cached field, leaving
     * userId null.
     */
    public void clearUser() {
        Run.cancelTag("RUN_TAG_CANCEL_STATIC_USER");
        userId = null;
        user = null;
        userEvents = null;
        notifications = null;
        notificationSettings = null;
    }

    /**
     * Starts from an empty cache under the new id; each file is read in its own try block, so a
     * missing or corrupt file leaves only its own field null and the rest still load.
     */
    public synchronized void loadIn(ToolKit toolKit, String user_id) {
        clearUser();
        userId = user_id;

        Gson gson = new Gson();
        String storedString;

        try {
            storedString = toolKit.directories().readUserFile(Directories.SaveFile.USER, userId);
            // An empty or unusable stored string is skipped, leaving the field null.
            if (StringUtil.isGoodString(storedString)) {
                User.UserJSON userJSON = gson.fromJson(storedString, User.UserJSON.class);
                user = new User(userJSON);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        try {
            storedString = toolKit.directories().readUserFile(Directories.SaveFile.USER_NOTIFICATIONS, userId);
            if (StringUtil.isGoodString(storedString)) {
                notifications = Notifications.fromJSONString(storedString);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        try {
            storedString = toolKit.directories().readUserFile(Directories.SaveFile.USER_EVENTS, userId);
            if (StringUtil.isGoodString(storedString)) {
                userEvents = UserEvents.fromJSONString(storedString);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        try {
            storedString = toolKit.directories().readUserFile(Directories.SaveFile.USER_NOTIFICATION_SETTINGS, userId);
            if (StringUtil.isGoodString(storedString)) {
                notificationSettings = NotificationSettings.fromJSONString(storedString);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

}

/*
 * Hosts the album screen: a list inside a pull-to-refresh view, with a header, a bottom navigation
 * bar and a side drawer, switching between feed, profile and notification view modes. Start-up
 * runs onCreate, then finishCreate, then userLoaded and eventLoaded. These wait for cached or
 * freshly loaded user and event data from StaticData, then fill the views and finally set
 * isCreated. The header, nav bar, list and sidebar all report taps as an AlbumAction to
 * ALBUM_ACTION_LISTENER, which changes view mode, marks notifications read, starts other screens
 * or runs server calls. Results from those screens become either an immediate action or a queued
 * one that onResume replays once, while media options, uploads, Facebook sharing and push routing
 * each have their own listener field.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Abstract.AbstractActivity;
import com.galtatec.PhotoApp.Common.IO.Network.JSONFactoryV2;
import com.galtatec.PhotoApp.Common.IO.Network.Media.MediaController;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationController;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GoToModel;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.Push.GotoHandler;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.User.UserController;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvent;
import com.galtatec.PhotoApp.Common.Models.Events.V1.UserEvents;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaLike;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notifications;
import com.galtatec.PhotoApp.Common.Models.PendingNotificationSession;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Util.DeviceUtil;
import com.galtatec.PhotoApp.Common.Views.Dialogs.PhotoConfirmDialog;
import com.galtatec.PhotoApp.Common.Views.FramedPhotoRecyclerView;
import com.galtatec.PhotoApp.Common.Views.PullToRefreshView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumDataHelper;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumNavBar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumRecyclerView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumSidebar;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumViewMode;
import com.galtatec.PhotoApp.Features.Album.V1.Main.NoteSettingsDialog;
import com.galtatec.PhotoApp.Features.Album.V1.Main.NotificationSettingsView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaVideoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.NotificationViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.UploadPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Views.EventInfoDialog;
import com.galtatec.PhotoApp.Features.Album.V1.Views.FeedOptionsDialog;
import com.galtatec.PhotoApp.Features.CreateAlbum.Activities.CreateCreateEventActivity;
import com.galtatec.PhotoApp.Features.Guests.V1.Activities.GuestListActivity;
import com.galtatec.PhotoApp.Features.Launch.V1.Tutorial.TutorialDialogFragment;
import com.galtatec.PhotoApp.Features.Publish.V1.Activities.PublishCaptureActivity;
import com.galtatec.PhotoApp.Features.Publish.V1.Views.InviteFriendsPublishDialog;
import com.galtatec.PhotoApp.Features.Upload.Helpers.UploadStatusListener;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.UploadService;
import com.galtatec.PhotoApp.ThirdParty.Branch.BranchServerCall;
import com.galtatec.PhotoApp.ThirdParty.Facebook.FacebookManager;
import com.galtatec.PhotoApp.ThirdParty.Facebook.Model.FacebookUser;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.ads.conversiontracking.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumMainActivity extends AbstractActivity{

    //Views
    ///Private View Data
    protected EventInfoDialog eventInfoDialog;
    protected FrameLayout flMain;
    protected AlbumRecyclerView albumRecyclerView;
    protected AlbumHeader albumHeader;
    /**
     * Launch view mode read from the intent in onCreate. Later mode switches happen on
     * albumRecyclerView, so this field keeps the starting mode, and onResume and eventLoaded key
     * their header refresh on it.
     */
    protected AlbumViewMode viewMode;
    /**
     * Its refreshing flag doubles as a busy flag: GO_TO_FEED, NAV_BAR_GO_TO_PROFILE and
     * NAV_BAR_GO_TO_NOTIFICATIONS do nothing while it is set, and ALBUM_DATA_REFRESH_LISTENER
     * clears it when a list reload finishes.
     */
    protected PullToRefreshView pullToRefreshView;
    protected AlbumNavBar albumNavBar;
    protected AlbumSidebar sidebar;
    /**
     * Backs the "firstrun" and "firstpublish" flags. Both default to true when missing, so a fresh
     * install shows the tutorial and treats the next publish result as the first one.
     */
    private SharedPreferences prefs;

    //Settings
    protected final AtomicBoolean isCreated = new AtomicBoolean(false);
    /**
     * Reset to false right before it is put into the edit-event extras, so both edit paths open
     * the edit screen with launch_personalize false.
     */
    protected boolean launchPersonalize = false;
    /**
     * Set in onActivityResult when a capture result arrives while the "firstpublish" pref is still
     * true. onPostResume consumes it to show the invite dialog, but clears it only when the event
     * allows inviting, so otherwise it stays set across later resumes.
     */
    protected boolean isFirstPublish = false;
    /**
     * Sum of new-media counts over the user's events other than the current one, recomputed from
     * zero on each user-events callback. For events with counts 4 (current), 3 and 2 it becomes 5.
     */
    int totalUnseen = 0;

    //Note Management
    protected NoteSettingsDialog noteSettingsDialog;

    /////Managers
    protected FeedOptionsDialog feedOptionsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize Member Variables
        {
            // isCreated stays false until eventLoaded finishes its UI pass, so until then onResume
            // skips list refreshes and queued actions and only clears scrollToTop.
            isCreated.set(false);
            scrollToTop.set(false);
            performAlbumAction.set(false);
            actionToPerform = null;
            dataToPerformOn = null;
            sharedMedia = null;
            eventInfoDialog = new EventInfoDialog(toolKit, EVENT_INFO_DIALOG_LISTENER);
            viewMode = AlbumViewMode.FEED_FULL;
            // view_mode carries an AlbumViewMode ordinal. An out-of-range value makes
            // values()[...] throw, the throw is swallowed and FEED_FULL stays, so an extra of 99
            // still opens the full feed.
            if (getIntent() != null && getIntent().hasExtra("view_mode")) {
                try {
                    viewMode = AlbumViewMode.values()[getIntent().getIntExtra("view_mode", AlbumViewMode.FEED_FULL.ordinal())];
                } catch (Exception ex) {
                    //swallow
                }
            }
        }

        // Assigned before onActivityResult or onPostResume can read it; onPostResume still
        // null-checks it.
        prefs = getSharedPreferences("com.galtatec.PhotoApp", MODE_PRIVATE);
        // Dialogs that were up when this screen was recreated come back without their toolkit,
        // and the invite dialog without its listener, so they are handed to them again.
        InviteFriendsPublishDialog inviteDialog = (InviteFriendsPublishDialog) getFragmentManager().findFragmentByTag("invite_dialog");
        if (inviteDialog != null) {
            inviteDialog.setToolkit(toolKit);
            inviteDialog.setListener(INVITE_AFTER_PUBLISH_LISTENER);
        }
        TutorialDialogFragment tutorialDialog = (TutorialDialogFragment) getFragmentManager().findFragmentByTag("tutorial_fragment");
        if (tutorialDialog != null) {
            tutorialDialog.setToolKit(toolKit);
        }
        //Initialize Header View
        {
            albumHeader = new AlbumHeader(toolKit, ALBUM_ACTION_LISTENER);
        }

        //Refresh upload sessions
        {
            // Clears empty upload sessions held by UploadService before the views are built;
            // UPLOAD_STATUS_LISTENER later asks these sessions for unpublished uploads.
            UploadService.uploadSessions().removeEmptySessions();
        }

        //Setup Main Layout
        {
            flMain = toolKit.newFrameLayout();
            flMain.setLayoutParams(LayoutHelper.paramsFMatchMatch());

            //Create NavigationBar
            {
                albumNavBar = new AlbumNavBar(toolKit, ALBUM_ACTION_LISTENER);
            }

            //Create recyclerView
            {
                // The list is bound to the event and user ids current at creation. Later code
                // reads them back as albumRecyclerView.eventId and userId for likes and upload
                // checks.
                albumRecyclerView = new AlbumRecyclerView(toolKit, ALBUM_ACTION_LISTENER, StaticData.eventID(), StaticData.userID());
                albumRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                //Create frame to add headerView and recyclerView to prepare for refresh view
                FramedPhotoRecyclerView framedPhotoRecyclerView = new FramedPhotoRecyclerView(toolKit, albumRecyclerView);
                // Nesting is list plus header in the frame, the frame in the pull-to-refresh view,
                // and that view in the content view; setAlbumHeader below links the same header
                // instance to the list.
                framedPhotoRecyclerView.addView(albumHeader);

                //Initialize refresh layout view to wrap recycler view
                pullToRefreshView = new PullToRefreshView(toolKit.context);
                pullToRefreshView.setLayoutParams(LayoutHelper.paramsFMatchMatch());
                pullToRefreshView.setOnRefreshListener(ON_REFRESH_LISTENER);
                pullToRefreshView.addView(framedPhotoRecyclerView);
                toolKit.contentView.getContentView().addView(pullToRefreshView);
            }

            //Add navigation bar to main layout
            toolKit.contentView.getContentView().addView(albumNavBar);
            // Gives the list the very header instance that sits in the frame, so refreshFeedHeader
            // calls on the list and setData calls on albumHeader act on one view.
            albumRecyclerView.setAlbumHeader(albumHeader);

            //Getting menu's ready
            sidebar = new AlbumSidebar(toolKit, ALBUM_ACTION_LISTENER);
            toolKit.contentView.getSidebarView().addView(sidebar);

            // The settings view is shared by the nav bar and the list adapter, and is shown
            // through noteSettingsDialog when SHOW_NOTIFICATION_SETTINGS arrives.
            NotificationSettingsView notificationSettingsView = new NotificationSettingsView(toolKit, albumNavBar, albumRecyclerView.adapter());
            noteSettingsDialog = new NoteSettingsDialog(toolKit, notificationSettingsView);
            // Nav bar tab indexes are 1 for feed modes, 3 for profile modes and 4 for
            // notifications; any other mode clears the selection with -1. ALBUM_ACTION_LISTENER
            // and onBackPressed set the same indexes when they change mode.
            switch (viewMode) {
                case FEED_FULL:
                case FEED_THUMBS:
                    albumNavBar.setSelection(1);
                    break;
                case PROFILE_FULL:
                case PROFILE_THUMBS:
                    albumNavBar.setSelection(3);
                    break;
                case NOTIFICATIONS:
                    albumNavBar.setSelection(4);
                    break;
                default:
                    albumNavBar.setSelection(-1);
                    break;
            }
        }

        //Preload notification data
        StaticData.userData().getNotifications(toolKit, new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(RefreshableData type, Object identifier, Object data) {

            }
        });

        //Create Views
        finishCreate();
    }

    /**
     * Fills the list for the launch mode, then waits for the user. With a user already held it
     * goes straight to userLoaded(true). Otherwise it shows the loader, loads the user and calls
     * userLoaded(false), or hides the loader with an error toast when the result is not a User.
     */
    protected void finishCreate() {
        //Hide the load
        stopLoad();

        //Render album data and media
        {
            // Profile modes open on the signed-in user's own profile; feed and notification modes
            // pass a null profile id.
            String initProfileId = null;
            if (viewMode == AlbumViewMode.PROFILE_FULL || viewMode == AlbumViewMode.PROFILE_THUMBS) {
                initProfileId = StaticData.userID();
            }
            albumRecyclerView.init(viewMode, initProfileId);
        }

        //Load user data
        {
            // Calling getUser with a null listener serves as a lookup of the user already held;
            // null means it must be fetched first.
            if (StaticData.userData().getUser(toolKit, null) == null) {
                startLoad();
                StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {

                    @Override
                    public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                        // The instanceof test also rejects null, so any failed or empty load ends
                        // in the toast branch.
                        if (data != null && data instanceof User) {
                            userLoaded(false);
                        } else {
                            Run.ui(new Runnable() {
                                @Override
                                public void run() {
                                    stopLoad();
                                    toolKit.shortToast(2131165313);
                                }
                            });
                        }
                    }
                });
            } else {
                userLoaded(true);
            }
        }
    }

    /**
     * The Run.ui block prepares the notification list, shows the note count and requests the
     * user's events to compute the unseen-media badge. The event check that follows runs
     * separately and hands over to eventLoaded. With refresh true the user was already held, so a
     * listener is passed to getUser that sets the note count again when fresh user data arrives.
     */
    protected void userLoaded(final boolean refresh) {
        Run.ui(new Runnable() {
            @Override
            public void run() {
                albumRecyclerView.initNotes();
                try {
                    // The held user's count is shown at once. Any exception, such as one from a
                    // null user, is logged and the badge keeps its old value.
                    albumNavBar.setNoteCount(StaticData.userData().getUser(toolKit, refresh ? new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            if (data instanceof User) {
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            albumNavBar.setNoteCount(StaticData.userData().getUser(toolKit, null).getNotifications());
                                        } catch (Exception ex) {
                                            Log.printStackTrace(ex);
                                        }
                                    }
                                });
                            }
                        }
                    } : null).getNotifications());
                } catch (Exception ex) {
                    Log.printStackTrace(ex);
                }
                StaticData.userData().getUserEvents(toolKit, new StaticData.OnDataLoadedListener() {
                    @Override
                    public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                        Log.d("Photo.Debug.Album", "On User Events");
                        // Only USER_EVENTS results are counted; any other type reaching this
                        // listener is ignored.
                        switch (type) {
                            case USER_EVENTS: {
                                ArrayList<UserEvent> events = new ArrayList<>();
                                events.addAll(((UserEvents) data).getEvents());
                                // Reset before summing so repeated callbacks do not add up. The
                                // total is copied into a final local so the UI runnable posts the
                                // value from this pass.
                                totalUnseen = 0;
                                for (UserEvent userEvent : events) {
                                    // The current event is skipped, so the badge counts only other
                                    // events' new media.
                                    if (!StaticData.eventID().equals(userEvent.getId())) {
                                        totalUnseen += userEvent.getNewMediaCount();
                                    }
                                }
                                Log.d("Photo.Debug.Album", "Total unseen Media: " + totalUnseen);
                                final int unseen = totalUnseen;
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        albumNavBar.setUnseenMediaCount(unseen);
                                    }
                                });
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        //Get event data and media
        if (StaticData.eventData().getEvent(null, null) == null) {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    startLoad();
                    StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
                        @Override
                        public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                            if (data != null && data instanceof Event) {
                                eventLoaded(false);
                            } else {
                                Run.ui(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoad();
                                        toolKit.shortToast(2131165313);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            eventLoaded(true);
        }
    }

    /**
     * Reads the held event. When refresh is true it also registers a listener that re-renders the
     * sidebar and header 500 ms after fresh event data arrives. The main UI pass builds the feed
     * options dialog, fills the header and list for the launch mode, registers the upload
     * listener, hides the loader, routes any notification carried by the intent and finally sets
     * isCreated.
     */
    protected void eventLoaded(final boolean refresh) {
        final Event event = StaticData.eventData().getEvent(toolKit, refresh ? new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(RefreshableData type, Object identifier, final Object data) {
                if (data != null && data instanceof Event) {
                    Run.uiLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sidebar.refresh();
                            } catch (Exception ex) {
                                Log.printStackTrace(ex);
                            }
                            try {
                                switch (viewMode) {
                                    case FEED_FULL:
                                    case FEED_THUMBS:
                                        // data is the freshly loaded Event rather than the earlier
                                        // local event, so the header shows the reloaded values.
                                        albumHeader.setData(data);
                                        albumRecyclerView.refreshFeedHeader();
                                        break;
                                    case PROFILE_FULL:
                                    case PROFILE_THUMBS:
                                        albumHeader.setData(StaticData.userData().getUser(toolKit, null));
                                        albumRecyclerView.refreshFeedHeader();
                                        break;
                                    case NOTIFICATIONS:
                                        albumHeader.setNotifications(StaticData.userData().getNotificationSettings(toolKit, null));
                                    default:
                                        break;
                                }
                            } catch (Exception ex) {
                                Log.printStackTrace(ex);
                            }
                        }
                    }, 500);
                }
            }
        } : null);

        Run.ui(new Runnable() {
            @Override
            public void run() {
                //Create Feed Options Dialog
                feedOptionsDialog = new FeedOptionsDialog(toolKit, FEED_MEDIA_OPTIONS_LISTENER, event, StaticData.userID());

                try {
                    sidebar.refresh();
                } catch (Exception ex) {
                    Log.printStackTrace(ex);
                }
                switch (viewMode) {
                    case FEED_FULL:
                    case FEED_THUMBS:
                        albumHeader.setData(event);
                        albumRecyclerView.refreshFeedHeader();
                        // A media count of 0 puts the list in its empty state and skips the media
                        // fetch; any other count reloads media. A new event with no uploads calls
                        // eventHasNoMedia.
                        if (StaticData.eventData().getEvent(toolKit, null).getMediaCount() == 0) {
                            albumRecyclerView.eventHasNoMedia();
                        } else {
                            albumRecyclerView.refreshMedia();
                        }
                        break;
                    case PROFILE_FULL:
                    case PROFILE_THUMBS:
                        // Profile modes put the user, not the event, in the header, but the empty
                        // check still uses the event's total media count.
                        albumHeader.setData(StaticData.userData().getUser(toolKit, null));
                        albumRecyclerView.refreshFeedHeader();
                        if (StaticData.eventData().getEvent(toolKit, null).getMediaCount() == 0) {
                            albumRecyclerView.eventHasNoMedia();
                        } else {
                            albumRecyclerView.refreshMedia();
                        }
                        break;
                    case NOTIFICATIONS:
                        albumHeader.setNotifications(StaticData.userData().getNotificationSettings(toolKit, null));
                        break;
                    default:
                        break;
                }

                //Set Upload Status Listener
                UploadService.setUploadStatusListener(UPLOAD_STATUS_LISTENER);

                //Hide the load
                stopLoad();

                //Check for goto's
                try {
                    // Pending go-tos of the album, main, event, email-rec and browser types are
                    // cleared, then the intent's own session, if any, is handed to
                    // GotoHandler.gotTo. A failure anywhere here is only logged and does not stop
                    // isCreated from being set.
                    removePendingGoTo(NotificationType.ALBUM,NotificationType.MAIN,NotificationType.EVENT, NotificationType.EMAILREC, NotificationType.BROWSER);
                    PendingNotificationSession session = PendingNotificationSession.restoreFromIntent(getIntent());
                    if (session != null) {
                        GotoHandler.gotTo(toolKit, session, AlbumMainActivity.this);
                    }
                } catch (Exception ex) {
                    Log.printStackTrace(ex);
                }
                // Set last, so onResume replays queued actions and refreshes only after the
                // header, list and options dialog exist.
                isCreated.set(true);
            }
        });
    }

    //Called by pull to refresh to refresh note data
    protected void refreshNotes() {
        // Pull-to-refresh path for the notifications mode: reloads the user, updates the badge and
        // asks the list to reload notes. ALBUM_DATA_REFRESH_LISTENER then stops the spinner.
        StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        updateNoteCount();
                    }
                });
                // Called straight from the data callback, outside the Run.ui block above.
                albumRecyclerView.refreshNotes(ALBUM_DATA_REFRESH_LISTENER);
            }
        });
    }

    //Shows the current user's unread notification count in the navigation bar
    protected void updateNoteCount() {
        // A missing user throws inside the try and is only logged, so the badge keeps its previous
        // value.
        try {
            albumNavBar.setNoteCount(StaticData.userData().getUser(toolKit, null).getNotifications());
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    //Called by pull to refresh to ensure newest data is displayed
    protected void refresh() {
        // Three independent steps with no order between the two callbacks: the list reloads at
        // once, the event reload refreshes the header and album data, and the user reload
        // refreshes the badge. The spinner stops only through onListRefreshed.
        albumRecyclerView.refresh();

        //Get newest event data
        StaticData.eventData().getEvent(toolKit, new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        albumRecyclerView.refreshFeedHeader();
                    }
                });
                albumRecyclerView.refreshAlbumData(ALBUM_DATA_REFRESH_LISTENER);
            }
        });

        //Get newest user data
        StaticData.userData().getUser(toolKit, new StaticData.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(RefreshableData type, Object identifier, Object data) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        updateNoteCount();
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the activity, which only serializes handing the request to Run.now. isLoved
     * true sends a like with the event id, false an unlike by media id alone, and both pass a null
     * callback so no result is read here.
     */
    protected synchronized void changeLove(final String media_id, final String event_id, final boolean isLoved) {
        Run.now(new Runnable() {
            @Override
            public void run() {
                if (isLoved) {
                    MediaController.likeMedia(media_id, event_id, null);
                } else {
                    MediaController.unlikeMedia(media_id, null);
                }
            }
        });
    }

    @Override
    protected void onFinishing() {
        super.onFinishing();
        // Detaches the upload listener so uploads finishing after this screen closes no longer
        // refresh its list.
        UploadService.setUploadStatusListener(null);
    }

    /**
     * A good profile id only selects PROFILE_FULL through the view_mode extra; the id itself is
     * not passed. Without one the switch screen gets a null bundle. The result comes back under
     * 1000004, which onActivityResult hands straight to super.
     */
    protected void goToSwitchEvent(String profileId) {
        Bundle bundle = null;
        if (StringUtil.isGoodString(profileId)) {
            bundle = new Bundle();
            albumRecyclerView.getViewMode();
            bundle.putInt("view_mode", AlbumViewMode.PROFILE_FULL.ordinal());
        }
        startForResult(AlbumSwitchEventActivity.class, bundle, 1000004);
    }

    protected void goToCapture() {
        // The capture screen's result comes back under 1000001, where onActivityResult handles the
        // first publish and scrolling to new media.
        startForResult(PublishCaptureActivity.class, 1000001);
    }

    ////////VIEW LISTENERS////////
    protected EventInfoDialog.EventInfoDialogListener EVENT_INFO_DIALOG_LISTENER = new EventInfoDialog.EventInfoDialogListener() {
        @Override
        public void onEditClick() {
            // The info dialog is dismissed before the edit screen starts. The held event is passed
            // as a JSON string in the edit_event extra.
            if (eventInfoDialog.isShowing()) eventInfoDialog.dismiss();
            Bundle extras = new Bundle();
            launchPersonalize = false;
            extras.putBoolean("launch_personalize", launchPersonalize);
            extras.putString("edit_event", StaticData.eventData().getEvent(toolKit, null).toJSONString());
            startWithAnimation(AlbumEventEditActivity.class, extras, R.anim.common_google_play_services_unsupported_text,
                    R.anim.common_google_play_services_invalid_account_title);
        }

    };

    private final PullToRefreshView.OnRefreshListener ON_REFRESH_LISTENER = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Chooses by the list's current mode, not the launch mode: notifications reload notes,
            // and every other mode reloads album and event data.
            if (albumRecyclerView.getViewMode() == AlbumViewMode.NOTIFICATIONS) {
                refreshNotes();
            } else {
                refresh();
            }
        }
    };

    /**
     * Receives completion from the list's reloads. onListRefreshed is the only place in this class
     * that stops the spinner after refresh or refreshNotes.
     */
    private final AlbumDataHelper.AlbumDataRefreshListener ALBUM_DATA_REFRESH_LISTENER = new AlbumDataHelper.AlbumDataRefreshListener() {
        @Override
        public void onListRefreshed() {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshView.setRefreshing(false);
                }
            });
        }

        @Override
        public void onNoteSettingsRefreshed() {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Notification settings go into the header only in notifications mode; in
                        // other modes the header holds event or user data and is left alone.
                        if (albumRecyclerView.getViewMode() == AlbumViewMode.NOTIFICATIONS) {
                            albumHeader.setNotifications(StaticData.userData().getNotificationSettings(toolKit, null));
                        }
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                }
            });
        }
    };

    /**
     * Central dispatcher for the header, nav bar, list and sidebar, and also for actions replayed
     * from onResume or run from onActivityResult. Any non-null action closes the sidebar first.
     * Leaving the notifications mode through capture, feed, switch event or profile marks
     * notifications read and updates the badge before moving on.
     */
    private final AlbumActionListener ALBUM_ACTION_LISTENER = new AlbumActionListener() {
        @Override
        public void onAction(AlbumAction action, Object data) {
            if (action != null) {
                closeSidebar();
                Log.v("Photo.Debug.Album", "Album Action: "+action.name());
            }
            switch (action) {
                case GO_TO_CAPTURE:
                    // Going from notifications to capture marks them read in three places: the
                    // user's unread count, the in-memory notification list, and the server through
                    // NotificationController.updateAll.
                    if (albumRecyclerView.getViewMode() == AlbumViewMode.NOTIFICATIONS) {
                        //Read all for current user
                        User currentUser = StaticData.userData().getUser(toolKit, null);
                        if (currentUser != null) currentUser.readAllNotifications();

                        //Read all in memory
                        try {
                            StaticData.userData().getNotifications(null, null).readAll();
                        } catch (Exception ex) {
                            Log.printStackTrace(ex);
                        }

                        Run.now(new Runnable() {
                            @Override
                            public void run() {
                                NotificationController.updateAll(null);
                            }
                        });
                    }
                    updateNoteCount();
                    goToCapture();
                    break;
                case GO_TO_FEED:
                    // Ignored while a refresh is running, so a second reload is not started and
                    // the mode is not switched under the spinner.
                    if (pullToRefreshView.isRefreshing()) {
                        break;
                    }
                    albumHeader.setData(StaticData.eventData().getEvent(toolKit, null));
                    albumNavBar.setSelection(1);
                    switch (albumRecyclerView.getViewMode()) {

                        case FEED_FULL:
                        case FEED_THUMBS:
                            // Tapping feed while already in a feed mode: at the top of the list,
                            // where it cannot scroll up, it starts a pull-to-refresh; anywhere
                            // else it scrolls back to the top.
                            if (!albumRecyclerView.canScrollVertically(-1)) {
                                pullToRefreshView.setRefreshing(true);
                                refresh();
                            } else {
                                albumRecyclerView.smoothScrollToPosition(0);
                            }
                            break;
                        case PROFILE_FULL:
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.FEED_FULL);
                            break;
                        case NOTIFICATIONS:
                            //Read all for current user
                            User currentUser = StaticData.userData().getUser(toolKit, null);
                            if (currentUser != null) currentUser.readAllNotifications();

                            Run.now(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationController.updateAll(null);
                                }
                            });
                            updateNoteCount();
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.FEED_FULL);
                            break;
                        // The thumbnail profile grid maps to the thumbnail feed, keeping the grid
                        // layout; every other non-feed mode maps to FEED_FULL.
                        case PROFILE_THUMBS:
                            albumRecyclerView.setViewMode(AlbumViewMode.FEED_THUMBS);
                            albumRecyclerView.smoothScrollToPosition(0);
                            break;
                        default:
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.FEED_FULL);
                            break;
                    }
                    break;
                case GO_TO_SWITCH_EVENT:
                    if (albumRecyclerView.getViewMode() == AlbumViewMode.NOTIFICATIONS) {
                        //Read all for current user
                        User currentUser = StaticData.userData().getUser(toolKit, null);
                        if (currentUser != null) currentUser.readAllNotifications();
                        Run.now(new Runnable() {
                            @Override
                            public void run() {
                                NotificationController.updateAll(null);
                            }
                        });
                    }
                    updateNoteCount();
                    {
                        // The profile id comes from a Profile or User payload. Any other payload,
                        // or null, opens the switch screen without a profile mode.
                        String profileId = null;
                        if (data != null) {
                            if (data instanceof Profile) {
                                profileId = ((Profile) data).getUser_id();
                            } else if (data instanceof User) {
                                profileId = ((User) data).user_id;
                            }
                        }
                        goToSwitchEvent(profileId);
                    }
                    break;
                case SHOW_SETTINGS:
                    if (feedOptionsDialog != null) {
                        feedOptionsDialog.setData(data);
                        feedOptionsDialog.show();
                    }
                    break;
                case NAV_BAR_GO_TO_INVITE:
                    // Admins, and guests when the event allows guest invites, get the invite tab
                    // 0; everyone else gets the guest-list tab 1. Both results come back under
                    // 1000010.
                    if (StaticData.eventData().getEvent(toolKit, null).isAdmin() || StaticData.eventData().getEvent(toolKit, null).isGuestCanInvite()) {
                        // show tab invite guests
                        Bundle bu = new Bundle();
                        bu.putInt("shown_tab", 0);
                        startForResult(GuestListActivity.class, bu, 1000010);
                    } else {
                        //show tab guest list
                        Bundle bu = new Bundle();
                        bu.putInt("shown_tab", 1);
                        startForResult(GuestListActivity.class, bu, 1000010);
                    }
                    break;
                case NAV_BAR_GO_TO_PROFILE:
                    if (pullToRefreshView.isRefreshing()) {
                        break;
                    }

                    //Get current user
                    User currentUser = StaticData.userData().getUser(toolKit, null);
                    // Without a signed-in user with a usable id there is no profile to show, so
                    // the tap is dropped and the nav bar selection is left as it was.
                    if (currentUser == null || !StringUtil.isGoodString(currentUser.user_id)) {
                        break;
                    }

                    albumNavBar.setSelection(3);

                    switch (albumRecyclerView.getViewMode()) {
                        case FEED_FULL:
                            albumHeader.setData(currentUser);
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.PROFILE_FULL, currentUser.user_id);
                            break;
                        case FEED_THUMBS:
                            albumHeader.setData(currentUser);
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.PROFILE_THUMBS, currentUser.user_id);
                            break;
                        case PROFILE_FULL:
                            albumHeader.setData(currentUser);
                            // Ids are compared ignoring case. If the list shows another user's
                            // profile it switches to the user's own; otherwise it acts like
                            // re-tapping the feed tab, refreshing at the top and scrolling up
                            // elsewhere.
                            if (!currentUser.user_id.equalsIgnoreCase(albumRecyclerView.getProfileId())) {
                                albumRecyclerView.setViewMode(AlbumViewMode.PROFILE_FULL, currentUser.user_id);
                            } else {
                                if (!albumRecyclerView.canScrollVertically(-1)) {
                                    pullToRefreshView.setRefreshing(true);
                                    refresh();
                                } else {
                                    albumRecyclerView.smoothScrollToPosition(0);
                                }
                            }
                            break;
                        case PROFILE_THUMBS:
                            // In the thumbnail profile only a different profile triggers a switch,
                            // and the header is not reset here.
                            if (!currentUser.user_id.equalsIgnoreCase(albumRecyclerView.getProfileId())) {
                                albumRecyclerView.setViewMode(AlbumViewMode.PROFILE_THUMBS, currentUser.user_id);
                            }
                            break;
                        case NOTIFICATIONS:
                            //Read all for current user
                            currentUser.readAllNotifications();

                            Run.now(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Besides the user's count, each held notification is set
                                        // to status R before NotificationController.updateAll.
                                        // Errors are caught as Throwable so updateAll still runs.
                                        Notifications notifications = StaticData.userData().getNotifications(null, null);
                                        if (notifications != null) {
                                            for (Notification notification : notifications.getMessages()) {
                                                notification.setStatus("R");
                                            }
                                        }
                                    } catch (Throwable throwable) {
                                        Log.printStackTrace(throwable);
                                    }
                                    NotificationController.updateAll(null);
                                }
                            });

                            //Set profile to default view mode
                            albumHeader.setData(currentUser);
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.PROFILE_FULL, currentUser.user_id);
                            updateNoteCount();
                            break;
                        default:
                            albumHeader.setData(currentUser);
                            albumRecyclerView.smoothScrollToPosition(0);
                            albumRecyclerView.setViewMode(AlbumViewMode.PROFILE_FULL, currentUser.user_id);
                            break;

                    }

                    break;
                case PERFORM_TOGGLE_LOVE:

                    if (data != null) {
                        if (data instanceof MediaPhotoViewHolder.MediaPhotoView) {
                            MediaPhotoViewHolder.MediaPhotoView mediaPhotoView = (MediaPhotoViewHolder.MediaPhotoView) data;

                            // The like is toggled on the media and the button before the server is
                            // told. toggleUserLike returns the new state, which drives the button,
                            // the changeLove call and the loves row.
                            boolean isLoved = mediaPhotoView.media.toggleUserLike();
                            mediaPhotoView.buttons.setLoved(isLoved);

                            AlbumMainActivity.this.changeLove(mediaPhotoView.media.getId(), albumRecyclerView.eventId, isLoved);

                            // Builds the liker profiles from the media's likes, skipping likers
                            // the media list has no Profile for. Three likes with one unknown user
                            // give two profiles, while the number shown still comes from
                            // getLikesCount.
                            List<Profile> lovesProfiles = new ArrayList<>();
                            for (MediaLike mediaLike : mediaPhotoView.media.getMediaLikes()) {
                                Profile toAdd = albumRecyclerView.getMediaList().getProfile(mediaLike.getUserId());
                                if (toAdd != null) {
                                    lovesProfiles.add(toAdd);
                                }
                            }

                            mediaPhotoView.loves.update(isLoved, mediaPhotoView.media.getLikesCount(), StaticData.userData().getUser(null, null), lovesProfiles);
                        } else if (data instanceof MediaVideoViewHolder.MediaVideoView) {
                            MediaVideoViewHolder.MediaVideoView likeMediaVideoView = (MediaVideoViewHolder.MediaVideoView) data;

                            boolean isLiked = likeMediaVideoView.media.toggleUserLike();
                            likeMediaVideoView.buttons.setLoved(isLiked);

                            AlbumMainActivity.this.changeLove(likeMediaVideoView.media.getId(), albumRecyclerView.eventId, isLiked);

                            List<Profile> lovesProfiles = new ArrayList<>();
                            for (MediaLike mediaLike : likeMediaVideoView.media.getMediaLikes()) {
                                Profile toAdd = albumRecyclerView.getMediaList().getProfile(mediaLike.getUserId());
                                if (toAdd != null) {
                                    lovesProfiles.add(toAdd);
                                }
                            }

                            likeMediaVideoView.loves.update(isLiked, likeMediaVideoView.media.getLikesCount(), StaticData.userData().getUser(null, null), lovesProfiles);
                        }
                    }
                    break;
                case SHOW_COMMENTS:

                    // Only the view matching the payload is non-null, and an upload view leaves
                    // media null. The data reaches AlbumCommentActivity through its static setData
                    // before that screen is started.
                    MediaPhotoViewHolder.MediaPhotoView mediaPhotoView = null;
                    UploadPhotoViewHolder.UploadPhotoView uploadPhotoView = null;
                    MediaVideoViewHolder.MediaVideoView mediaVideoView = null;
                    Media media = null;
                    if (data instanceof MediaPhotoViewHolder.MediaPhotoView) {
                        mediaPhotoView = (MediaPhotoViewHolder.MediaPhotoView) data;
                        media = mediaPhotoView.media;
                    }
                    if (data instanceof UploadPhotoViewHolder.UploadPhotoView) {
                        uploadPhotoView = (UploadPhotoViewHolder.UploadPhotoView) data;
                    }
                    if (data instanceof MediaVideoViewHolder.MediaVideoView) {
                        mediaVideoView = (MediaVideoViewHolder.MediaVideoView) data;
                        media = mediaVideoView.media;
                    }
                    AlbumCommentActivity.setData(StaticData.eventID(), media, StaticData.userData().getUser(toolKit, null),
                            albumRecyclerView.getMediaList(), mediaPhotoView, uploadPhotoView, mediaVideoView);

                    start(AlbumCommentActivity.class);
                    break;
                case NAV_BAR_GO_TO_NOTIFICATIONS:
                    if (pullToRefreshView.isRefreshing()) {
                        break;
                    }
                    albumNavBar.setSelection(4);
                    if (albumRecyclerView.getViewMode() == AlbumViewMode.NOTIFICATIONS) {
                        if (!albumRecyclerView.canScrollVertically(-1)) {
                            pullToRefreshView.setRefreshing(true);
                            refreshNotes();
                        } else {
                            albumRecyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        albumRecyclerView.smoothScrollToPosition(0);
                        albumRecyclerView.setViewMode(AlbumViewMode.NOTIFICATIONS);
                        albumHeader.setNotifications(StaticData.userData().getNotificationSettings(toolKit, null));
                    }
                    break;
                case CLICK_NOTIFICATION:
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity CLICK_NOTIFICATION");
                    if (data instanceof NotificationViewHolder.NotificationView) {
                        Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity CLICK_NOTIFICATION is NotificationView");
                        final NotificationViewHolder.NotificationView notificationView = (NotificationViewHolder.NotificationView) data;

                        //Mark as read
                        notificationView.markRead();

                        //Update note count if needed
                        final User user = StaticData.userData().getUser(toolKit, null);
                        if (notificationView.notification != null) {
                            // wasUnread is read before the status is overwritten, so only the
                            // first click lowers the user's count, refreshes the badge and sends
                            // the read to the server; repeat clicks only route.
                            boolean wasUnread = !"R".equalsIgnoreCase(notificationView.notification.getStatus());
                            notificationView.notification.setStatus("R");
                            if (wasUnread) {
                                if (user != null) user.readNotification();

                                updateNoteCount();

                                Run.now(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationController.update(notificationView.notification.getId(), null);
                                    }
                                });
                            }

                            // Clicked notifications go through the same pending-session routing as
                            // incoming ones, with GotoHandler choosing the target.
                            PendingNotificationSession session = new PendingNotificationSession();
                            session.notification = notificationView.notification;
                            Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity calling GoToHandler handleNotification");
                            GotoHandler.handleNotification(session, AlbumMainActivity.this, toolKit);
                        }
                    }

                    break;
                case PERFORM_OPEN_SIDEBAR:
                    try {
                        // A missing drawer or any error opening it is ignored, and the drawer
                        // stays closed.
                        toolKit.contentView.getDrawer().openDrawer(Gravity.LEFT);
                    } catch (Exception ex) {
                        //Do nothing
                    }
                    break;
                case GO_TO_INVITE: {
                    // show tab invite guests
                    Bundle bundle = new Bundle();
                    bundle.putInt("shown_tab", 0);
                    startForResult(GuestListActivity.class, bundle, 1000010);
                }
                break;
                case SIDEBAR_GO_TO_GUEST_LIST: {
                    //show tab guest list
                    Bundle b = new Bundle();
                    b.putInt("shown_tab", 1);
                    startForResult(GuestListActivity.class, b, 1000010);
                }
                break;
                case SIDEBAR_GO_TO_INVITE_GUESTS: {
                    // show tab invite guests
                    Bundle b2 = new Bundle();
                    b2.putInt("shown_tab", 0);
                    startForResult(GuestListActivity.class, b2, 1000010);
                }
                break;
                case SHOW_EVENT_INFO:
                    eventInfoDialog.show(data);
                    break;
                case SHOW_NOTIFICATION_SETTINGS:
                    try {
                        noteSettingsDialog.show(StaticData.userData().getNotificationSettings(null, null));
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                    break;
                case SIDEBAR_GO_TO_CREATE_EVENT:
                    start(CreateCreateEventActivity.class);
                    break;
                case G0_TO_CREATE_EVENT:
                    start(CreateCreateEventActivity.class);
                    break;
                case GO_TO_EDIT_PROFILE:
                    startForResult(AlbumProfileEditActivity.class, 1000003);
                    break;
                case GO_TO_EDIT_EVENT:
                    try {
                        // Only admins reach the edit screen this way. With no held event, isAdmin
                        // throws and the error is logged.
                        Event event = StaticData.eventData().getEvent(null, null);
                        if (event.isAdmin()) {
                            Bundle extras = new Bundle();
                            launchPersonalize = false;
                            extras.putBoolean("launch_personalize", launchPersonalize);
                            extras.putString("edit_event", StaticData.eventData().getEvent(toolKit, null).toJSONString());
                            startWithAnimation(AlbumEventEditActivity.class,extras,R.anim.common_google_play_services_unsupported_text,
                                    R.anim.common_google_play_services_invalid_account_title);
                        }
                    } catch (Exception ex) {
                        Log.printStackTrace(ex);
                    }
                    break;
                case SIDEBAR_SHOW_CONTACT_SUPPORT:
                    // The support dialog gets the signed-in user's email when a user is held,
                    // otherwise null.
                    String supportEmail = null;
                    try {
                        supportEmail = StaticData.userData().getUser(null, null).getEmail();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    showSupportDialog(supportEmail, null);
                    break;
                case SIDEBAR_SHARE_ALBUM_FACEBOOK:
                    shareAlbum();
                    break;
                case SIDEBAR_VIEW_INTRO:
                    // Tutorial page 0, tagged "tutorial_fragment" so onCreate can find it after
                    // recreation and hand it the toolkit again.
                    TutorialDialogFragment tutorialDialogFragment = TutorialDialogFragment.newInstance(0);
                    tutorialDialogFragment.setToolKit(toolKit);
                    tutorialDialogFragment.show(getFragmentManager(), "tutorial_fragment");
                    break;
                case TAG_FEED_MEDIA:

                    // The loader is shown before the link request, and every outcome below hides
                    // it.
                    startLoad();

                    Run.now(new Runnable() {
                        @Override
                        public void run() {

                            // The campaign name depends on whether the signed-in user is the
                            // event's admin; the link is built from the event's url key.
                            String campaign = "After_First_Publish_Sent_By_Guest";
                            if (StaticData.eventData().getEvent(toolKit, null).isAdmin()) {
                                campaign = "After_First_Publish_Sent_By_Admin";
                            }
                            final BranchServerCall serverCall = new BranchServerCall(StaticData.eventData().getEvent(toolKit, null).getUrlKey(),
                                    "album", campaign, "From_SMS_Invite");

                            try {
                                JSONFactoryV2.makeCall(serverCall);
                            } catch (Exception ex) {
                                //Swallow
                            } finally {
                                // Runs in finally, so a thrown makeCall still reaches these
                                // checks. A failed call, an unusable link and a good link each
                                // lead to a different toast, and only a good link opens the SMS
                                // composer.
                                if (serverCall.isCallSuccessful()) {
                                    final String inviteLink = serverCall.getLink();
                                    if (StringUtil.isGoodString(inviteLink)) {
                                        Run.ui(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoad();
                                                toolKit.shortToast(getResources().getString(2131165628));
                                                // The message fills in the user's first name, the
                                                // link and the event access code, in that order.
                                                String smsMessage = String.format("%s has added a photo of you on PhotoApp.\n\n" +
                                                        "Join my album to see all of my photos:\n" +
                                                        "%s\n" + "\n" +
                                                        "If asked, enter Album ID:%s\n", StaticData.userData().getUser(toolKit, null).getFirst_name(), inviteLink,
                                                        StaticData.eventData().getEvent(toolKit, null).getAccessCode());
                                                Intent intent = DeviceUtil.smsIntent(toolKit.context, smsMessage);
                                                // When DeviceUtil gives no intent nothing is
                                                // started, though the loader is already hidden and
                                                // the success toast shown.
                                                if (intent != null) {
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    } else {
                                        Run.ui(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoad();
                                                toolKit.shortToast("Something went wrong. Please try again.");
                                            }
                                        });
                                    }
                                } else {
                                    Run.ui(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoad();
                                            toolKit.shortToast("Unable to generate Invite link.");
                                        }
                                    });
                                }
                            }


                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.v("Photo.Debug.Upload.Lost", "AlbumMainActivity onActivityResult requestCode: "+requestCode+" resultCode: "+resultCode);

        // Request codes pair with the starts in this class: 1000001 capture, 1000003 profile edit,
        // 1000010 guest list. Results under 1000009 only queue an action for onResume, and every
        // other code goes straight to super.
        switch (requestCode){
            case 1000001:
                // A capture result counts only with result code 10000001 and an intent. The first
                // such result after install sets isFirstPublish and clears the "firstpublish" pref
                // at once.
                if (resultCode == 10000001 && data != null) {
                    if (prefs.getBoolean("firstpublish", true)) {
                        isFirstPublish = true;
                        prefs.edit().putBoolean("firstpublish", false).apply();
                    }
                    //Scroll to new media
                    long sessionId = data.getLongExtra("tag_upload_session_id", -1);
                    // A session id of -1 means the extra was absent. With a session, a non-feed
                    // mode queues GO_TO_FEED for onResume, while a feed mode just scrolls to the
                    // top.
                    if (sessionId != -1) {
                        if (albumRecyclerView.getViewMode() != AlbumViewMode.FEED_FULL && albumRecyclerView.getViewMode() != AlbumViewMode.FEED_THUMBS) {
                            actionToPerform = AlbumAction.GO_TO_FEED;
                            performAlbumAction.set(true);
                        } else {
                            try {
                                albumRecyclerView.smoothScrollToPosition(0);
                            } catch (Exception ex) {
                                Log.printStackTrace(ex);
                            }
                        }
                    }
                }
                // Returns here, so a capture result never reaches the result-code switch at the
                // end.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            case 1000003:
                // Breaks out so the profile-edit result reaches the switch below, where 30000001
                // puts the user into the header and refreshes the sidebar.
                break;
            case 1000009:
                // Each result code queues one action that onResume replays: 90000001 switch event,
                // 90000002 feed, 90000003 capture, 90000004 profile, 90000005 notifications.
                // Unknown codes queue nothing but still reach the switch below.
                switch (resultCode) {
                    case 90000001:
                        //Go to switch events
                        actionToPerform = AlbumAction.GO_TO_SWITCH_EVENT;
                        performAlbumAction.set(true);
                        break;
                    case 90000002:
                        actionToPerform = AlbumAction.GO_TO_FEED;
                        performAlbumAction.set(true);
                        break;
                    case 90000003:
                        //Go to capture
                        actionToPerform = AlbumAction.GO_TO_CAPTURE;
                        performAlbumAction.set(true);
                        break;
                    case 90000004:
                        //Go to Profile
                        actionToPerform = AlbumAction.NAV_BAR_GO_TO_PROFILE;
                        performAlbumAction.set(true);
                        break;
                    case 90000005:
                        //Go to Notifications
                        actionToPerform = AlbumAction.NAV_BAR_GO_TO_NOTIFICATIONS;
                        performAlbumAction.set(true);
                        break;
                    default:
                        break;
                }
                break;
            case 1000010:
                switch (resultCode){
                    // Runs the action at once instead of queueing it. view_mode 0 is switch event,
                    // 1 feed, 2 capture and 4 notifications; any other value, 3 included, goes to
                    // the feed. Every branch of this inner switch returns, so guest-list results
                    // never reach the switch below.
                    case 90000006://RESULT_CODE_TAB_SELECTED
                        if (data != null && data.hasExtra("view_mode")) {
                            int action = data.getIntExtra("view_mode", -1);
                            Log.d("Photo.Debug.Navigation", String.format("RESULT CODE TAB SELECTED FROM INVITE ACTIVITY. action: %d", action));
                            switch (action) {
                                case 0:
                                    ALBUM_ACTION_LISTENER.onAction(AlbumAction.GO_TO_SWITCH_EVENT, null);
                                    break;
                                case 1:
                                    ALBUM_ACTION_LISTENER.onAction(AlbumAction.GO_TO_FEED, null);
                                    break;
                                case 2:
                                    ALBUM_ACTION_LISTENER.onAction(AlbumAction.GO_TO_CAPTURE,null);
                                    break;
                                case 4:
                                    ALBUM_ACTION_LISTENER.onAction(AlbumAction.NAV_BAR_GO_TO_NOTIFICATIONS, null);
                                    break;
                                default:
                                    ALBUM_ACTION_LISTENER.onAction(AlbumAction.GO_TO_FEED, null);
                                    break;
                            }
                        }
                        super.onActivityResult(requestCode,resultCode,data);
                        return;
                    default:
                        super.onActivityResult(requestCode,resultCode,data);
                        return;
                }
            default:
               super.onActivityResult(requestCode,resultCode,data);
                return;
        }
        // Reached only by results for 1000003 and 1000009.
        switch (resultCode) {
            case 30000001:
                albumHeader.setData(StaticData.userData().getUser(toolKit, null));
                sidebar.refresh();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check conditions needed to refresh
        if (isCreated.get()) {
            //Check for specific action to perform
            if (performAlbumAction.compareAndSet(true, false)) {
                ALBUM_ACTION_LISTENER.onAction(actionToPerform, dataToPerformOn);
                actionToPerform = null;
                dataToPerformOn = null;
            } else {
                // With no queued action, a pending scroll request is consumed the same way before
                // the list refreshes.
                if (scrollToTop.compareAndSet(true, false)) {
                    albumRecyclerView.smoothScrollToPosition(0);
                }
                albumRecyclerView.refresh();
            }
            // Uses the launch mode: feed and profile launches refresh the header, a notifications
            // launch does not.
            if (viewMode == AlbumViewMode.FEED_FULL || viewMode == AlbumViewMode.FEED_THUMBS) {
                albumRecyclerView.refreshFeedHeader();
            } else if (viewMode == AlbumViewMode.PROFILE_FULL || viewMode == AlbumViewMode.PROFILE_THUMBS){
                albumRecyclerView.refreshFeedHeader();
            }
        } else {
            // Before start-up finishes, any scroll request is discarded rather than kept for a
            // later resume.
            scrollToTop.set(false);
        }
        // The sidebar refreshes on every resume, even during start-up.
        sidebar.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is released on every pause, and onResume refreshes it again only once isCreated
        // is true.
        albumRecyclerView.release();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // "firstrun" shows the tutorial once and is then cleared. apply writes in the background,
        // but the in-memory preferences see false at once, so a following onPostResume already
        // reads it.
        if (prefs != null && prefs.getBoolean("firstrun", true)) {
            ALBUM_ACTION_LISTENER.onAction(AlbumAction.SIDEBAR_VIEW_INTRO, null);
            prefs.edit().putBoolean("firstrun", false).apply();
        }
        if (isFirstPublish) {
            // The invite dialog appears only for admins or when guests may invite, and the flag is
            // reset only in that case, so other users keep isFirstPublish set across resumes. The
            // dialog shows 1500 ms later under tag "invite_dialog", which onCreate uses to restore
            // it.
            if (StaticData.eventData().getEvent(toolKit, null).isAdmin() || StaticData.eventData().getEvent(toolKit, null).isGuestCanInvite()) {
                isFirstPublish = false;
                Run.uiLater(new Runnable() {
                    @Override
                    public void run() {
                        InviteFriendsPublishDialog dialog = InviteFriendsPublishDialog.newInstance();
                        dialog.setToolkit(toolKit);
                        dialog.setListener(INVITE_AFTER_PUBLISH_LISTENER);
                        dialog.show(getFragmentManager(), "invite_dialog");
                        prefs.edit().putBoolean("firstpublish", false).apply();
                    }
                }, 1500);
            }
        }
    }

    /**
     * Same Branch link flow as TAG_FEED_MEDIA, but the SMS names the event title instead of the
     * user, and makeCall failures are logged. runOnUiThread posts each view step to the main
     * thread.
     */
    protected InviteFriendsPublishDialog.InviteFriendsPublishListener INVITE_AFTER_PUBLISH_LISTENER = new InviteFriendsPublishDialog.InviteFriendsPublishListener() {
        @Override
        public void onInviteClick() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLoad();
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            String inviteCampaign = "After_First_Publish_Sent_By_Guest";
                            if (StaticData.eventData().getEvent(toolKit, null).isAdmin()) {
                                inviteCampaign = "After_First_Publish_Sent_By_Admin";
                            }
                            final BranchServerCall serverCall = new BranchServerCall(StaticData.eventData().getEvent(toolKit, null).getUrlKey(),
                                    "album", inviteCampaign, "From_SMS_Invite");
                            try {
                                JSONFactoryV2.makeCall(serverCall);
                            } catch (Exception ex) {
                                Log.printStackTrace(ex);
                            } finally {
                                // As in TAG_FEED_MEDIA, the finally block decides the outcome even
                                // when makeCall throws.
                                if (serverCall.isCallSuccessful()) {
                                    final String inviteLink = serverCall.getLink();
                                    if (StringUtil.isGoodString(inviteLink)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoad();
                                                toolKit.shortToast(getResources().getString(2131165628));
                                                // This text names the event title and puts the
                                                // access code on its own line.
                                                String smsMessage = String.format("I have uploaded a photo of you in my PhotoApp album %s.\n\nJoin my album to see all of my photos:\n%s\n\nIf asked enter Album ID:\n%s",
                                                        StaticData.eventData().getEvent(toolKit, null).getTitle(),inviteLink,StaticData.eventData().getEvent(toolKit, null).getAccessCode());
                                                Intent intent = DeviceUtil.smsIntent(toolKit.context, smsMessage);
                                                if (intent != null) {
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoad();
                                                toolKit.shortToast("Something went wrong. Please try again.");
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoad();
                                            toolKit.shortToast("Unable to generate Invite link.");
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Callbacks from FacebookManager.login_publish, which SHARE_TO_FACEBOOK starts. On login the
     * account is bridged to the user, the media chosen for sharing is downloaded as a bitmap with
     * Ion and published, and basic info is requested.
     */
    private FacebookManager.FacebookListener FACEBOOK_LISTENER =  new FacebookManager.FacebookListener() {
        @Override
        public void onLoginSuccess(final String token, final String userId) {
            Run.now(new Runnable() {
                @Override
                public void run() {
                    UserController.bridgeFacebook(userId, token, null, null, null);
                }
            });
            // The bitmap is published from Ion's callback, so publishing happens after this method
            // has returned and get_basic_info has been called.
            if (sharedMedia != null) {
                Ion.getDefault(toolKit.context);
                ((Builders.Any.B) Ion.with(toolKit.context).load(sharedMedia.getDefaultFormat().getUrl())).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        FacebookManager.publish_media(result);
                    }
                });
            }
            FacebookManager.get_basic_info();
        }

        @Override
        public void onUserRetrieved(FacebookUser fb_user, AccessToken accessToken) {
            // Bridges again, adding email and relationship status, once both a user and a token
            // are present; partial results are ignored.
            if (fb_user != null && accessToken != null) {
                UserController.bridgeFacebook(fb_user.getId(), accessToken.getToken(), fb_user.getEmail(), fb_user.getRelationshipStatus(), null);
            }
        }

        @Override
        public void onSharedStatus(final boolean status) {
            // Either outcome closes the feed options dialog if it is still open; only the toast
            // differs.
            runOnUiThread(new Runnable() {
                @Override
                public void run () {
                    if (status) {
                        toolKit.shortToast("Shared!");
                        if (feedOptionsDialog != null && feedOptionsDialog.isShowing()) {
                            feedOptionsDialog.dismiss();
                        }
                    } else {
                        if (feedOptionsDialog != null && feedOptionsDialog.isShowing()) {
                            feedOptionsDialog.dismiss();
                        }
                        toolKit.shortToast("Unable to share this media");
                    }
                }
            });
        }

        @Override
        public void onFailedLogIn(FacebookException e) {
            // Failed login and cancel both hide the loader; only a failure shows a toast.
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    stopLoad();
                    toolKit.shortToast("Could not connect with Facebook");
                }
            });
        }

        @Override
        public void onUserCanceledLogin() {
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    stopLoad();
                }
            });
        }
    };

    /**
     * Set by SHARE_TO_FACEBOOK when its payload is a Media, and read later by FACEBOOK_LISTENER's
     * login callback.
     */
    private Media sharedMedia;
    /**
     * Handles the choices from feedOptionsDialog. Every branch first tries to dismiss the dialog
     * and ignores failures. Payloads differ: the share and save options expect a Media, while flag
     * and delete expect the photo or video view that holds one.
     */
    protected final FeedOptionsDialog.MediaOptionsListener FEED_MEDIA_OPTIONS_LISTENER = new FeedOptionsDialog.MediaOptionsListener() {

        @Override
        public void onMediaOptionAction(FeedOptionsDialog.MediaOptionAction action, Object data) {

            switch (action) {

                case SHARE_TO_FACEBOOK:
                    if (data instanceof Media) {
                        sharedMedia = (Media) data;
                    }
                    toolKit.shortToast("Sharing photo to Facebook");
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    Run.now(new Runnable() {
                        @Override
                        public void run() {
                            // The manager is created and login is requested inside the Run.now
                            // runnable; results come back to FACEBOOK_LISTENER.
                            FacebookManager.create_manager(AlbumMainActivity.this);
                            FacebookManager.login_publish(AlbumMainActivity.this, FACEBOOK_LISTENER);
                        }
                    });
                    break;
                case FLAG:
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    if (data != null) {
                        if (data instanceof MediaPhotoViewHolder.MediaPhotoView || data instanceof MediaVideoViewHolder.MediaVideoView) {
                            final Media flaggedMedia = data instanceof MediaPhotoViewHolder.MediaPhotoView ? ((MediaPhotoViewHolder.MediaPhotoView) data).media : ((MediaVideoViewHolder.MediaVideoView) data).media;
                            if (flaggedMedia != null) {

                                //If Flag is clicked:
                                PhotoConfirmDialog.ConfirmListener CONFIRM_LISTENER = new PhotoConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm(int actionId, Object data) {
                                        // Button id 1 confirms and 0 cancels, and only a confirm
                                        // acts. The media is marked flagged and the list redrawn
                                        // before the server call. A failed call reverts the mark
                                        // and redraws just that item by its unique id.
                                        if (actionId == 1) {
                                            flaggedMedia.setIsFlagged(true);
                                            albumRecyclerView.adapter().notifyDataSetChanged();
                                            Run.now(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ServerCall serverCall = MediaController.flagMedia(flaggedMedia.getId(), null);

                                                    // On success the media leaves the stored media list,
                                                    // which is then persisted so the removal survives a
                                                    // reload.
                                                    if (serverCall.isCallSuccessful()) {
                                                        try {
                                                            StaticData.eventData().getMediaList(null, null).removeMedia(flaggedMedia);
                                                            StaticData.eventData().persistMediaList(toolKit);
                                                        } catch (Exception e) {
                                                            Log.printStackTrace(e);
                                                        }
                                                    } else {
                                                        Run.ui(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                flaggedMedia.setIsFlagged(false);
                                                                albumRecyclerView.updateMedia(flaggedMedia.getUniqueID());
                                                                toolKit.shortToast("We were unable to flag that media");
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };

                                // The two buttons carry ids 1 and 0, which CONFIRM_LISTENER
                                // switches on.
                                PhotoConfirmDialog.ConfirmButton buttonRemove = new PhotoConfirmDialog.ConfirmButton(toolKit, "Flag", toolKit.getColor(2131296324), CONFIRM_LISTENER, 1, null);
                                PhotoConfirmDialog.ConfirmButton buttonCancel = new PhotoConfirmDialog.ConfirmButton(toolKit, "Cancel", toolKit.getColor(2131296322), CONFIRM_LISTENER, 0, null);
                                showConfirmDialog("Do you really want to flag this media?", buttonRemove, buttonCancel);

                            }
                        }
                    }
                    break;
                case DELETE:
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    if (data != null) {
                        Media deletedMedia = null;
                        if (data instanceof MediaPhotoViewHolder.MediaPhotoView) {
                            MediaPhotoViewHolder.MediaPhotoView mediaPhotoView = (MediaPhotoViewHolder.MediaPhotoView) data;
                            deletedMedia = mediaPhotoView.media;
                        } else if (data instanceof MediaVideoViewHolder.MediaVideoView) {
                            MediaVideoViewHolder.MediaVideoView mediaVideoView = (MediaVideoViewHolder.MediaVideoView) data;
                            deletedMedia = mediaVideoView.media;
                        }
                        if (deletedMedia != null) {
                            //If Delete is clicked:
                            final Media media = deletedMedia;
                            PhotoConfirmDialog.ConfirmListener CONFIRM_LISTENER = new PhotoConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(int actionId, Object data) {
                                    // Same pattern as flagging, using setIsDeleted and
                                    // deleteMedia: mark and redraw first, remove and persist on
                                    // success, revert and toast on failure.
                                    if (actionId == 1) {
                                        media.setIsDeleted(true);
                                        albumRecyclerView.adapter().notifyDataSetChanged();
                                        Run.now(new Runnable() {
                                            @Override
                                            public void run() {
                                                ServerCall serverCall = MediaController.deleteMedia(media.getId(), null);

                                                if (serverCall.isCallSuccessful()) {
                                                    try {
                                                        StaticData.eventData().getMediaList(null, null).removeMedia(media);
                                                        StaticData.eventData().persistMediaList(toolKit);
                                                    } catch (Exception e) {
                                                        Log.printStackTrace(e);
                                                    }
                                                } else {
                                                    Run.ui(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            media.setIsDeleted(false);
                                                            albumRecyclerView.updateMedia(media.getUniqueID());
                                                            toolKit.shortToast("We were unable to delete that media");
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            };

                            PhotoConfirmDialog.ConfirmButton buttonRemove = new PhotoConfirmDialog.ConfirmButton(toolKit, "Delete", toolKit.getColor(2131296324), CONFIRM_LISTENER, 1, null);
                            PhotoConfirmDialog.ConfirmButton buttonCancel = new PhotoConfirmDialog.ConfirmButton(toolKit, "Cancel", toolKit.getColor(2131296322), CONFIRM_LISTENER, 0, null);
                            showConfirmDialog("Do you really want to delete this media?", buttonRemove, buttonCancel);
                        }
                    }
                    break;
                case SHARE_TO_EMAIL:
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    if (data != null && data instanceof Media) {

                        Event shareEvent = StaticData.eventData().getEvent(null, null);
                        String link = DeviceUtil.getMediaShareLink(shareEvent, (Media) data);
                        // Nothing is sent when DeviceUtil cannot build a link from the event and
                        // the media.
                        if (StringUtil.isGoodString(link)) {
                            String subject = null;
                            // A subject is set only when the event has a usable title: a video in
                            // "Beach Day" gives "Video from Beach Day". Otherwise the email link
                            // goes out with a null subject.
                            if (StringUtil.isGoodString(shareEvent.getTitle())) {
                                ((Media) data).isVideo();
                                subject = ((Media) data).isVideo() ? "Video from " : "Photo from ";
                                subject = subject + shareEvent.getTitle();
                            }
                            DeviceUtil.emailLink(toolKit.context, link, subject);
                        }
                    }
                    break;
                case SHARE_TO_SMS:
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    if (data != null && data instanceof Media) {

                        Event shareEvent = StaticData.eventData().getEvent(null, null);
                        // SMS and native share send the same event media link as email, without a
                        // subject.
                        String link = DeviceUtil.getMediaShareLink(shareEvent, (Media) data);
                        if (StringUtil.isGoodString(link)) {
                            DeviceUtil.sendSMSLink(toolKit.context, link);
                        }
                    }
                    break;
                case SHARE_NATIVE:
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    if (data != null && data instanceof Media) {

                        Event shareEvent = StaticData.eventData().getEvent(null, null);
                        String link = DeviceUtil.getMediaShareLink(shareEvent, (Media) data);
                        if (StringUtil.isGoodString(link)) {
                            DeviceUtil.sendNativeLink(toolKit.context, link);
                        }
                    }
                    break;
                case SAVE_LQ: {
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    // Low-quality save and video save both open the same download dialog for the
                    // media.
                    if (data != null && data instanceof Media) {
                        showMediaDownloadDialog((Media) data);
                    }
                }
                break;
                case SAVE_VIDEO: {
                    try {
                        feedOptionsDialog.dismiss();
                    } catch (Exception ex) {
                        //Swallow
                    }
                    if (data != null && data instanceof Media) {
                        showMediaDownloadDialog((Media) data);
                    }
                }
                break;
            }
        }
    };

    /////////////////

    protected AtomicBoolean scrollToTop = new AtomicBoolean(false);
    /**
     * A queue of one: onActivityResult sets actionToPerform and raises this flag, and onResume
     * clears it with compareAndSet and replays the action through ALBUM_ACTION_LISTENER.
     * dataToPerformOn is passed along, but every assignment in this class sets it to null.
     */
    protected AtomicBoolean performAlbumAction = new AtomicBoolean(false);
    protected AlbumAction actionToPerform = null;
    protected Object dataToPerformOn = null;

    //Notification Handling
    protected final PhotoConfirmDialog.ConfirmListener SWITCH_EVENTS_CONFIRM_LISTENER = new PhotoConfirmDialog.ConfirmListener() {

        // Answer from the switch-events confirmation shown by handlePushGoto. Codes 0, 1 and -1
        // only log. Code 2 checks that the event has been joined and code 3 routes directly, and
        // both need a PendingNotificationSession payload.
        @Override
        public void onConfirm(int action, Object data) {
            Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm");
            switch (action) {
                case 0: {
                    //Switch event not authorized
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm SWITCH_EVENT_NOT_AUTHORIZED");
                }
                break;
                case 1: {
                    //Switch event declined
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm DECLINED_SWITCH_EVENT");
                }
                break;
                case 2: {
                    //Switch event confirmed
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm CONFIRMED_SWITCH_EVENT");
                    if (data != null && data instanceof PendingNotificationSession) {
                        GotoHandler.checkJoinedEvent((PendingNotificationSession) data, AlbumMainActivity.this, toolKit);
                    }
                }
                break;
                case 3: {
                    //Switch event not needed
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm SWITCH_EVENT_NOT_NEEDED");
                    if (data != null && data instanceof PendingNotificationSession) {
                        GotoHandler.gotTo(toolKit, (PendingNotificationSession) data, AlbumMainActivity.this);
                    }
                }
                break;
                case -1: {
                    //No data passed
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm NO_DATA_PASSED");
                }
                break;
                default:
                    Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity SWITCH_EVENTS_CONFIRM_LISTENER onConfirm OTHER");
                    break;
            }
        }
    };

    protected final UploadStatusListener UPLOAD_STATUS_LISTENER = new UploadStatusListener() {
        @Override
        public void onUpdateStatus(PotentialUpload potentialUpload, int step, double percentage) {
            //Only react to finished uploads of the current user in the current event
            try {
                // A null uploadInfo, or a null id on either side, throws here; the catch turns
                // that into an ignored update.
                if (!StaticData.userID().equalsIgnoreCase(potentialUpload.uploadInfo.user_id)) {
                    return;
                }
                // The event ids are also compared ignoring case, and the step must equal exactly
                // 2100; any other step returns early.
                if (!StaticData.eventID().equalsIgnoreCase(potentialUpload.uploadInfo.event_id) || step != 2100) {
                    return;
                }
            } catch (Exception ex) {
                Log.printStackTrace(ex);
                return;
            }
            // The media list reloads only when no unpublished uploads for this list's user and
            // event remain at that moment.
            List<PotentialUpload> unpublished = UploadService.uploadSessions()
                    .getUploadsForEventInOrderUnPublished(albumRecyclerView.userId, albumRecyclerView.eventId);
            if (unpublished.isEmpty()) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        albumRecyclerView.refreshMedia();
                    }
                });
            }
        }
    };

    @Override
    public boolean handlePushGoto(GoToModel goToModel) {
        Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity handlePushGoto");
        if (goToModel == null) {
            Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity handlePushGoto goToModel == null returning true");
            return true;
        }
        Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity handlePushGoto showing switch events");
        showSwitchEvents(goToModel);
        return true;
    }

    @Override
    protected PhotoConfirmDialog.ConfirmListener switchEventsConfirmListener() {
        // Returned to the caller so its switch-events dialog reports to
        // SWITCH_EVENTS_CONFIRM_LISTENER.
        return SWITCH_EVENTS_CONFIRM_LISTENER;
    }

    @Override
    public boolean canHandleNotificationType(NotificationType notificationType, String eventId) {
        // Event-bound types are accepted when eventId is unusable or equals the current event
        // ignoring case: "ABC" matches a current "abc", while "xyz" is refused. Types such as
        // MEDIA, COMMENT or CREATE_EVENT are accepted for any event, and a null or unlisted type
        // is refused.
        boolean canHandle = false;
        Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity canHandleNotificationType");
        if (notificationType != null) {
            switch (notificationType) {
                case PUSH_FB: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case JOIN: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case EMAIL_REC: {
                    canHandle = true;
                }
                break;
                case JOIN_EVENT: {
                    canHandle = true;
                }
                break;
                case SWITCH_EVENT: {
                    canHandle = true;
                }
                break;
                case EMAIL_EDIT: {
                    canHandle = true;
                }
                break;
                case ALSO_COMMENT:
                case COMMENT:
                case LOVE:
                case MEDIA: {
                    canHandle = true;
                }
                break;
                case ALBUM:
                case EVENT:
                case MAIN: {
                    canHandle = true;
                }
                break;
                case EMAILREC:
                case BROWSER: {
                    canHandle = true;
                }
                break;
                case CREATE_EVENT:
                case CREATEEVENT: {
                    canHandle = true;
                }
                break;
                case ADDGUESTS:
                case INVITEGUESTS:
                case INVITE: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case FB_INVITE: {
                    Event event = StaticData.eventData().getEvent(null, null);
                    // FB_INVITE is also accepted when the held event does not allow Facebook
                    // invites, whatever the event id.
                    if ((event != null && !event.getCanInviteFacebook()) || !StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case INVITE_EMAIL:
                case INVITE_ADMINS:{
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case GUEST_LIST: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case WELCOME: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case CAMERA: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                case EDIT_EVENT: {
                    if (!StringUtil.isGoodString(eventId) || (StringUtil.isGoodString(eventId) && eventId.equalsIgnoreCase(StaticData.eventID()))) {
                        canHandle = true;
                    }
                }
                break;
                default:
                    break;
            }
        }
        return canHandle;
    }

    @Override
    public void handlePendingNotificationSession(PendingNotificationSession session) {
        Log.d("Photo.Debug.Notifications.Routing", "AlbumMainActivity handlePendingNotificationSession");
        // Album, main and event sessions only need the feed shown, and nothing happens if a feed
        // mode is already on screen. All other sessions, a null one included, go to
        // GotoHandler.gotTo, with errors logged.
        if (session != null &&
                (session.notificationType == NotificationType.ALBUM || session.notificationType == NotificationType.MAIN || session.notificationType == NotificationType.EVENT)) {
            if (albumRecyclerView.getViewMode() != AlbumViewMode.FEED_FULL && albumRecyclerView.getViewMode() != AlbumViewMode.FEED_THUMBS) {
                Run.ui(new Runnable() {
                    @Override
                    public void run() {
                        ALBUM_ACTION_LISTENER.onAction(AlbumAction.GO_TO_FEED, null);
                    }
                });
            }
        } else {
            try {
                GotoHandler.gotTo(toolKit, session, AlbumMainActivity.this);
            } catch (Exception ex) {
                Log.printStackTrace("Photo.Debug.Notifications.Routing", ex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back from profile or notifications returns to the feed with the event in the header,
            // keeping thumbnails only when coming from PROFILE_THUMBS; only a feed mode leaves the
            // screen. Any exception falls back to the default back handling.
            if (albumRecyclerView.getViewMode() != AlbumViewMode.FEED_FULL && albumRecyclerView.getViewMode() != AlbumViewMode.FEED_THUMBS) {
                albumHeader.setData(StaticData.eventData().getEvent(null, null));
                albumNavBar.setSelection(1);
                if (albumRecyclerView.getViewMode() == AlbumViewMode.PROFILE_THUMBS) {
                    albumRecyclerView.setViewMode(AlbumViewMode.FEED_THUMBS);
                } else {
                    albumRecyclerView.setViewMode(AlbumViewMode.FEED_FULL);
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            super.onBackPressed();
        }
    }
}

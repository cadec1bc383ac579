/*
 * Loads the user's notifications and notification settings through StaticData and pushes the
 * results into an AlbumRecyclerAdapter. init and refresh fetch the first page plus the settings,
 * and getPage fetches further pages. Every request answers through one shared listener that keeps
 * two flags: isLoadingPage blocks overlapping page requests until a notifications reply is handled
 * on the UI thread, and allDataLoaded stops paging once a NO_DATA_FOUND reply arrives. A listener
 * passed to refresh is told when the list or the settings are refreshed.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import com.galtatec.Library.Utils.Run;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.IO.Network.Notification.NotificationError;
import com.galtatec.PhotoApp.Common.IO.Network.RefreshableData;
import com.galtatec.PhotoApp.Common.StaticData;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumNotificationsHelper {
    protected final ToolKit toolKit;
    protected final AlbumRecyclerAdapter adapter;
    protected AlbumDataHelper.AlbumDataRefreshListener refreshListener;
    /**
     * Set by init, refresh and getPage, and cleared only in the NOTIFICATIONS branch of the
     * listener, so a settings reply never clears it.
     */
    protected final AtomicBoolean isLoadingPage = new AtomicBoolean(false);
    /**
     * Never cleared in this class, so after one NO_DATA_FOUND reply getPage returns at once for
     * the rest of this instance's life.
     */
    protected final AtomicBoolean allDataLoaded = new AtomicBoolean(false);
    protected final String user_id;

    public AlbumNotificationsHelper(final ToolKit tk, final String uid, final AlbumRecyclerAdapter adapter) {
        this.toolKit = tk;
        this.user_id = uid;
        this.adapter = adapter;
    }

    /**
     * Does not set refreshListener, so replies to these requests reach a listener only if refresh
     * stored one earlier.
     */
    public void init() {
        isLoadingPage.set(true);
        StaticData.userData().getNotifications(toolKit, ON_DATA_LOADED_LISTENER);
        StaticData.userData().getNotificationSettings(toolKit, ON_DATA_LOADED_LISTENER);
    }

    public void getPage() {
        if (allDataLoaded.get()) {
            return;
        }

        // compareAndSet lets exactly one caller through while no request is pending. A second call
        // before the reply returns early, so repeated calls cannot queue duplicate page loads.
        if (isLoadingPage.compareAndSet(false, true) == false) {
            return;
        }

        StaticData.userData().getNotificationPage(toolKit, ON_DATA_LOADED_LISTENER);
    }

    public void refresh(final AlbumDataHelper.AlbumDataRefreshListener refreshListener) {
        isLoadingPage.set(true);
        this.refreshListener = refreshListener;
        StaticData.userData().getNotifications(toolKit, ON_DATA_LOADED_LISTENER);
        StaticData.userData().getNotificationSettings(toolKit, ON_DATA_LOADED_LISTENER);
    }

    public boolean isAllDataLoaded() {
        return allDataLoaded.get();
    }

    protected final StaticData.OnDataLoadedListener ON_DATA_LOADED_LISTENER = new StaticData.OnDataLoadedListener() {
        @Override
        public void onDataLoaded(final RefreshableData type, final Object identifier, final Object data) {
            // A FIRST_PAGE_NOT_LOADED reply re-requests the first page and returns, leaving
            // isLoadingPage set until that retry answers. NO_DATA_FOUND marks paging finished and
            // still falls through, so the UI step runs.
            if (data instanceof NotificationError) {
                if (data == NotificationError.NO_DATA_FOUND) {
                    allDataLoaded.set(true);
                } else if (data == NotificationError.FIRST_PAGE_NOT_LOADED) {
                    StaticData.userData().getNotifications(toolKit, ON_DATA_LOADED_LISTENER);
                    return;
                }
            }

            switch (type) {
                case NOTIFICATIONS:
                    // The loading flag is cleared inside this runnable, so getPage stays blocked
                    // until the reply has been handled on the UI side.
                    Run.ui(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingPage.set(false);

                            // if user changed view mode then leave early
                            if (adapter.viewMode != AlbumViewMode.NOTIFICATIONS) {
                                return;
                            }

                            if (data instanceof NotificationError) {
                                switch ((NotificationError) data) {
                                    case NO_DATA_FOUND:
                                        break;
                                    case FIRST_PAGE_NOT_LOADED:
                                        break;

                                    default:
                                        break;
                                }

                                if (refreshListener != null) {
                                    refreshListener.onListRefreshed();
                                }
                            }
                            else {
                                // On success the adapter refreshes with its current item count
                                // before the refresh listener is notified.
                                adapter.refresh(adapter.getItemCount());
                                if (refreshListener != null) {
                                    refreshListener.onListRefreshed();
                                }
                            }
                        }
                    });
                    break;

                // Settings replies notify the listener directly on the thread that delivered them,
                // without going through Run.ui.
                case NOTIFICATION_SETTINGS:
                    if (refreshListener != null) {
                        refreshListener.onNoteSettingsRefreshed();
                    }
                    break;
            }
        }
    };
}

/*
 * Shows an album as a scrolling list. Its content, view holders and data helpers live in the
 * AlbumRecyclerAdapter built in the constructor, and this view mostly forwards calls to it. After
 * construction, two hooks drive behaviour: the scroll listener and the adapter data observer. Both
 * set header visibility for the current view mode and decide whether to ask the notifications
 * helper or the album data helper for another page, measured against the size of the adapter's
 * feedDisplayableItems. The initializing flag, raised by refreshMedia, makes the next onChanged
 * skip that work once.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.support.v7.widget.PhotoRecyclerView;
import android.support.v7.widget.RecyclerView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;

public class AlbumRecyclerView extends PhotoRecyclerView {

    public final String eventId;
    public final String userId;
    protected final AlbumActionListener ALBUM_ACTION_LISTENER;
    protected final ToolKit toolKit;
    protected final AlbumLinearLayoutManager layoutManager;
    protected final AlbumRecyclerAdapter adapter;

    protected final int feedHeaderHeight;
    protected final int profileHeaderHeight;

    final int[] positions = new int[2];

    /**
     * Set only through setAlbumHeader and may be null. The profile and feed alpha methods check
     * for null, while in notification mode a null header throws inside the callers' try blocks and
     * is only logged.
     */
    protected AlbumHeader albumHeader;



    public AlbumRecyclerView(ToolKit toolKit, AlbumActionListener albumActionListener, String eventId, String userId) {
        super(toolKit.context);

        this.toolKit = toolKit;
        this.eventId = eventId;
        this.userId = userId;
        this.ALBUM_ACTION_LISTENER = albumActionListener;

        // Instance field initializers run before the constructor body, so ON_SCROLL_LISTENER and
        // DATA_CHANGED_OBSERVER, declared further down, are already built when they are used here
        // and when the adapter is created.
        setOnScrollListener(ON_SCROLL_LISTENER);

        layoutManager = new AlbumLinearLayoutManager(toolKit.context);
        super.setHasFixedSize(true);
        setBackgroundColor(Color.WHITE);

        feedHeaderHeight = toolKit.size(180);
        profileHeaderHeight = toolKit.size(242) + toolKit.dim.headerHeight;

        // Keeps up to five off-screen item views cached so they can be re-attached without
        // rebinding.
        setItemViewCacheSize(5);

        setLayoutParams(LayoutHelper.paramsFMatchMatch());

        // The adapter is given the data observer whose onChanged applies header alpha and paging
        // checks, along with the action listener and the event and user ids.
        adapter = new AlbumRecyclerAdapter(this.toolKit, this.eventId, this.userId, ALBUM_ACTION_LISTENER, DATA_CHANGED_OBSERVER);
        setAdapter(adapter);

        setLayoutManager(layoutManager);
        // Lets the adapter react when this view recycles one of its item views.
        setRecyclerListener(adapter.RECYCLER_LISTENER);
    }

    public AlbumRecyclerAdapter adapter() {
        return this.adapter;
    }

    /**
     * Notification mode gets a drawable background; every other mode gets plain white.
     */
    public void setViewMode(AlbumViewMode mode) {
        adapter.setViewMode(mode);
        if(mode == AlbumViewMode.NOTIFICATIONS) {
            setBackgroundResource(2130837574);
        } else
            setBackgroundColor(Color.WHITE);
    }

    /**
     * Passes the profile id to the adapter together with the mode; unlike the one-argument form,
     * the background is white for every mode.
     */
    public void setViewMode(AlbumViewMode mode, String profileID) {
        adapter.setViewMode(mode, profileID);
        setBackgroundColor(Color.WHITE);

    }

    public AlbumViewMode getViewMode() {
        return adapter.viewMode;
    }

    public String getProfileId() {
        return adapter.profileId;
    }

    public MediaList getMediaList() {
        return adapter.albumDataHelper.mediaList;
    }

    public void init(AlbumViewMode mode, String profileID) {
        adapter.init(mode, profileID);
    }

    public void initNotes() {
        adapter.initNotes();
    }

    public void eventHasNoMedia() {
        adapter.eventHasNoMedia();
    }

    /**
     * Marks initializing when initList returns a non-null result, so the next onChanged is
     * consumed without header or paging work. It then asks the adapter to refresh using its
     * current item count.
     */
    public void refreshMedia() {
        this.initializing = (adapter.albumDataHelper.initList() != null);
        adapter.refresh(adapter.getItemCount());
    }

    /**
     * If the helper throws, the error is logged and the listener is still told the refresh
     * finished, so the caller receives onListRefreshed even on failure.
     */
    public void refreshAlbumData(final AlbumDataHelper.AlbumDataRefreshListener refreshListener) {
        try {
            adapter.albumDataHelper.refresh(refreshListener);
        } catch (Exception e) {
            Log.printStackTrace(e);
            refreshListener.onListRefreshed();
        }
    }

    /**
     * Same failure handling as refreshAlbumData, but for the notifications helper.
     */
    public void refreshNotes(final AlbumDataHelper.AlbumDataRefreshListener refreshListener) {
        try {
            adapter.albumNotificationsHelper.refresh(refreshListener);
        } catch (Exception e) {
            Log.printStackTrace(e);
            refreshListener.onListRefreshed();
        }
    }

    /**
     * Set by refreshMedia and cleared by the first onChanged that follows; starts false.
     */
    boolean initializing = false;

    public void refreshFeedHeader() {
        // Rebinds only adapter position 0.
        adapter.notifyItemChanged(0);
    }

    public void updateMedia(long uniqueId) {
        adapter.updateMedia(uniqueId);
    }

    public void setAlbumHeader(AlbumHeader header) {
        this.albumHeader = header;
    }


    /**
     * Paging is checked only while scrolling down (dy > 0), whereas header visibility is updated
     * on every scroll event. Each part has its own try block, so a failure in one doesn't stop the
     * other.
     */
    protected final PhotoRecyclerView.OnScrollListener ON_SCROLL_LISTENER = new PhotoRecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(android.support.v7.widget.PhotoRecyclerView recyclerView, int dx, int dy) {

            if (dy > 0) {
                try {
                    if(adapter.viewMode == AlbumViewMode.NOTIFICATIONS) {
                        checkForNotificationPageLoad();
                    } else if (!adapter.albumDataHelper.isAllDataLoaded()) {
                        checkForMediaPageLoad();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }

            try {
                switch (adapter.viewMode) {
                    case NOTIFICATIONS:
                        applyNotificationAlpha();
                        break;
                    case PROFILE_FULL:
                    case PROFILE_THUMBS:
                        applyProfileAlpha();
                        break;
                    case FEED_FULL:
                    case FEED_THUMBS:
                        applyFeedAlpha();
                        break;
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onScrollStateChanged(PhotoRecyclerView recyclerView, int newState) {
            try {
                // State 0 turns the layout manager's scrolling flag off; every other state,
                // including 1 and 2, turns it on.
                switch (newState) {
                    case 0:
                        layoutManager.setScrolling(false);
                        break;
                    case 2:
                        layoutManager.setScrolling(true);
                        break;
                    default:
                        layoutManager.setScrolling(true);
                        break;
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    };

    /**
     * Only onChanged acts; the range callbacks just log, so header and paging work follows full
     * data-set changes only.
     */
    protected final RecyclerView.AdapterDataObserver DATA_CHANGED_OBSERVER = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Log.v("Photo.Debug.Album", "DATA_CHANGED_OBSERVER onItemRangeInserted");

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            Log.v("Photo.Debug.Album", "DATA_CHANGED_OBSERVER onItemRangeChanged");

        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            Log.v("Photo.Debug.Album", "DATA_CHANGED_OBSERVER onItemRangeMoved");
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Log.v("Photo.Debug.Album", "DATA_CHANGED_OBSERVER onItemRangeRemoved");
        }

        @Override
        public void onChanged() {
            // The first onChanged after refreshMedia only clears the flag and does nothing else.
            if(initializing) {
               initializing = false;
            } else {
                try {
                    switch (adapter.viewMode) {
                        case NOTIFICATIONS:
                            applyNotificationAlpha();
                            break;
                        case PROFILE_FULL:
                        case PROFILE_THUMBS:
                            applyProfileAlpha();
                            break;
                        case FEED_FULL:
                        case FEED_THUMBS:
                            applyFeedAlpha();
                            break;
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
                // Unlike the scroll listener, this paging check runs regardless of scroll
                // direction.
                try {
                    if (adapter.viewMode == AlbumViewMode.NOTIFICATIONS) {
                        checkForNotificationPageLoad();
                    } else if (!adapter.albumDataHelper.isAllDataLoaded()) {
                        checkForMediaPageLoad();
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    };

    protected void applyNotificationAlpha() {
        albumHeader.notificationVisibility();
    }

    /**
     * The header is told 99999 once the first visible position is past 0, and 0 while position 0
     * is still visible; for example, a first visible position of 3 gives 99999.
     */
    protected void applyProfileAlpha() {

        if(albumHeader != null) {
            final int firstPosition = layoutManager.findFirstVisibleItemPosition();

            if (firstPosition > 0) {
                //above header
                albumHeader.profileVisibility(99999);
            } else {
                //within header
                albumHeader.profileVisibility(0);
            }
        }
    }

    /**
     * Same rule as applyProfileAlpha for the feed header. It also sets the feed header view
     * holder's overlay alpha to 1 past position 0 and to 0.2 at position 0. Any exception from the
     * view holder, for example when it is null, is ignored.
     */
    protected void applyFeedAlpha() {
        final int firstPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstPosition > 0) {
            if(albumHeader != null)
                albumHeader.feedVisibility(99999);
            try {
                adapter.feedHeaderViewHolder.setOverlayAlpha(1f);
            } catch (Exception e) {

            }
        } else {
            if(albumHeader != null)
                albumHeader.feedVisibility(0);
            try {
                adapter.feedHeaderViewHolder.setOverlayAlpha(0.2f);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests the next notifications page once fewer than 20 items remain after the last visible
     * one. For example, 100 items with the last visible at 85 gives a buffer of 15, so getPage
     * runs.
     */
    protected void checkForNotificationPageLoad() {
        if (!adapter.albumNotificationsHelper.isAllDataLoaded()) {
            final int totalVisibleItems = adapter.feedDisplayableItems.size();
            final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            final int buffer = (totalVisibleItems - lastVisibleItem);

            if (buffer < 20) {
                adapter.albumNotificationsHelper.getPage();
            }
        }
    }

    /**
     * Runs only while the media list exists and is not fully loaded for the current profile id. If
     * fewer than 40 items remain past the last visible one, the next page is requested straight
     * away. Otherwise the list is scanned for the first Media that is not loaded or needs an
     * update, and a page is requested when that item lies fewer than 40 positions past the last
     * visible one.
     */
    protected void checkForMediaPageLoad() {

        try {
            if(adapter.albumDataHelper.mediaList() != null && !adapter.albumDataHelper.mediaList().isAllMediaLoaded(adapter.profileId)) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                final int totalItems = adapter.feedDisplayableItems.size();

                if ((totalItems - lastVisibleItem) >= 40) {
                    // index of the first media that still needs loading, or the list end
                    int findMediaToLoad = totalItems;
                    for (int i = 0; i < adapter.feedDisplayableItems.size(); i++) {
                        if (adapter.feedDisplayableItems.get(i) instanceof Media) {
                            Media item = (Media) adapter.feedDisplayableItems.get(i);
                            if (!item.isLoaded() || item.needsUpdate()) {
                                findMediaToLoad = i;
                                break;
                            }
                        }
                    }

                    // Example: 200 items, last visible 50, and the first unloaded media at 80
                    // gives 30, so a page loads. With no such media the value stays at 200, giving
                    // 150 and no load. A match before the last visible item gives a negative value
                    // and also loads.
                    int itemsBetweenLoadedMedia = (findMediaToLoad - lastVisibleItem);
                    if (itemsBetweenLoadedMedia < 40)
                        adapter.albumDataHelper.getPage(adapter.profileId);
                } else {
                    adapter.albumDataHelper.getPage(adapter.profileId);
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Same adapter refresh as refreshMedia, but without touching the initializing flag.
     */
    public void refresh() {
        adapter.refresh(adapter.getItemCount());
    }

    public void release() {
        adapter.release();
    }


}

/*
 * Builds the ordered list of rows that a RecyclerView shows for an album and maps each row to a
 * view type, a stable id and a bound holder. refresh rebuilds feedDisplayableItems from the
 * current view mode. Notifications mode gives a header, the notes that can be displayed, and a
 * footer. Feed and profile modes merge loaded media with pending uploads, sort them newest first,
 * put an event or user header in front and end with a footer, or use a single Empty row when there
 * is nothing to show. getItemCount, getItemViewType, getItemId and onBindViewHolder all read that
 * one list by position, so it must be rebuilt before notifyDataSetChanged runs. viewMode and
 * profileId are shared state, set through init or setViewMode and read again while binding.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.support.v7.widget.PhotoRecyclerView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Utils.TimeUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notification;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationType;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.Notifications;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.AbstractAlbumViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.EmptyAlbumViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.FeedHeaderViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaThumbViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaVideoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.NotificationViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.ProfileHeaderViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.UploadPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.UploadThumbViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.UploadVideoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.V2.Empty;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.V2.EmptyEvent;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.V2.EmptyUser;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.V2.Footer;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.V2.NotificationHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.ViewHolderManager;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.Features.Upload.UploadService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter whose row list is rebuilt wholesale by refresh, with stable ids so that rows keep their
 * identity across those rebuilds.
 */
public class AlbumRecyclerAdapter extends PhotoRecyclerView.Adapter<AbstractAlbumViewHolder> {

    protected final String eventId;
    protected final String userId;
    protected final AlbumActionListener ALBUM_ACTION_LISTENER;
    protected final RecyclerView.AdapterDataObserver observer;
    /**
     * Pixel heights given to the Empty row for each kind of mode, so that it fills the screen area
     * below that mode's header.
     */
    protected final int emptyHeightFeed;
    protected final int emptyHeightProfile;
    protected final int emptyHeightNotes;

    protected final ViewHolderManager viewHolderManager;
    protected final AlbumDataHelper albumDataHelper;
    protected final AlbumNotificationsHelper albumNotificationsHelper;

    /**
     * Read by refresh, getItemViewType and onBindViewHolder; FEED_FULL and PROFILE_FULL choose
     * full-size holders, and the other modes choose thumbnails.
     */
    protected AlbumViewMode viewMode = AlbumViewMode.FEED_FULL;
    /**
     * Only meaningful in the profile modes; refresh sets it back to null in the feed modes.
     */
    protected String profileId = null;

    /**
     * Set in onCreateViewHolder to the most recently created header holder of each kind.
     */
    protected FeedHeaderViewHolder feedHeaderViewHolder;
    protected ProfileHeaderViewHolder profileHeaderViewHolder;
    /**
     * The rows currently shown, in display order; position i here is adapter position i.
     */
    protected final List<FeedItem> feedDisplayableItems = new ArrayList<>();
    /**
     * Ids for the rows that are not backed by a media, upload or notification; each is fixed for
     * the adapter's lifetime so those rows keep the same stable id across refreshes.
     */
    protected final long ID_FEED_HEADER = TimeUtil.nowSync();
    protected final long ID_PROFILE_HEADER = TimeUtil.nowSync();
    protected final long ID_NOTIFICATION_HEADER = TimeUtil.nowSync();
    protected final long ID_BUFFER = TimeUtil.nowSync();
    protected final long ID_EMPTY = TimeUtil.nowSync();

    /**
     * Single instances reused on every refresh, so the footer and the Empty row keep the same
     * object and id each time.
     */
    Footer footer = new Footer();
    Empty empty = new Empty();

    protected ToolKit toolKit;

    /**
     * Runs when the RecyclerView recycles a holder: an upload photo holder is first unregistered
     * from UploadService, undoing the registration made in onBindViewHolder, then any album holder
     * is recycled; each step logs its own exception so a failure in the first does not skip the
     * second.
     */
    protected final PhotoRecyclerView.RecyclerListener RECYCLER_LISTENER = new PhotoRecyclerView.RecyclerListener() {
        @Override
        public void onViewRecycled(PhotoRecyclerView.ViewHolder holder) {
            if (holder instanceof AbstractAlbumViewHolder) {
                final AbstractAlbumViewHolder albumViewHolder = (AbstractAlbumViewHolder) holder;

                if (holder instanceof UploadPhotoViewHolder) {
                    try {
                        UploadService.unregisterObserver((UploadPhotoViewHolder.UploadPhotoView)((UploadPhotoViewHolder) holder).itemView);
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                }

                try {
                    albumViewHolder.recycle();
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }
    };

    // newest first, compared at second precision
    protected final Comparator<DisplayableMedia> feedItemComparator = new Comparator<DisplayableMedia>() {
        @Override
        public int compare(DisplayableMedia lhs, DisplayableMedia rhs) {
            // Example: lhs at 3999 ms and rhs at 5000 ms give 5 - 3 = 2, which is positive, so lhs
            // sorts after rhs; two items in the same second compare as 0 and keep their order
            // because Collections.sort is stable.
            return (int) (rhs.getCreatedAtMSFeed() / 1000) - (int) (lhs.getCreatedAtMSFeed() / 1000);
        }
    };

    /**
     * The caller's observer is notified after each refresh. Each empty height is screen height
     * minus status bar minus the space that mode's layout reserves: a scaled 230 for feed, a
     * scaled 242 plus the header height for profile, and the header height alone for
     * notifications.
     */
    public AlbumRecyclerAdapter(ToolKit toolKit, String eventId, String userId, AlbumActionListener albumActionListener, RecyclerView.AdapterDataObserver observer) {
        this.toolKit = toolKit;

        this.eventId = eventId;
        this.userId = userId;
        this.ALBUM_ACTION_LISTENER = albumActionListener;
        this.observer = observer;

        this.emptyHeightFeed = toolKit.dim.height - toolKit.dim.statusbarHeight - toolKit.size(230);
        this.emptyHeightProfile = toolKit.dim.height - toolKit.dim.statusbarHeight - toolKit.size(242) - toolKit.dim.headerHeight;
        this.emptyHeightNotes = toolKit.dim.height - toolKit.dim.statusbarHeight - toolKit.dim.headerHeight;

        // Stable ids make getItemId the identity of each row, which lets updateMedia find a row by
        // its media id.
        setHasStableIds(true);
        viewHolderManager = new ViewHolderManager(toolKit, albumActionListener);
        // Both helpers receive this adapter along with the same toolkit and ids.
        albumDataHelper = new AlbumDataHelper(this.toolKit, this.eventId, this.userId, this);
        albumNotificationsHelper = new AlbumNotificationsHelper(this.toolKit, this.userId, this);
    }

    /**
     * Marks the event as empty in the data helper, then rebuilds the rows for the current mode and
     * profile.
     */
    public void eventHasNoMedia() {
        albumDataHelper.eventHasNoMedia();
        init(viewMode, profileId);
    }

    /**
     * Scans every position and calls notifyItemChanged on each row whose stable id matches; the id
     * of a media or upload row is its getUniqueIdFeed value, so this redraws that item in place
     * without a full refresh.
     */
    public void updateMedia(long uniqueId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == uniqueId) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public AbstractAlbumViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // viewHolderManager turns the view-type code from getItemViewType into the matching holder
        // class.
        AbstractAlbumViewHolder toReturn = viewHolderManager.buildHolder(viewType);
        if (toReturn instanceof FeedHeaderViewHolder) {
            feedHeaderViewHolder = (FeedHeaderViewHolder)toReturn;
        }
        else if (toReturn instanceof ProfileHeaderViewHolder) {
            profileHeaderViewHolder = (ProfileHeaderViewHolder)toReturn;
        }
        return toReturn;
    }

    @Override
    public void onBindViewHolder(AbstractAlbumViewHolder holder, int position) {
        // Switches on the codes from getItemViewType; codes 8 (notification header) and 10
        // (footer) have no case here, so their holders get no data.
        final FeedItem toCheck = feedDisplayableItems.get(position);
        switch (getItemViewType(position)) {
            case 0:
                ((MediaPhotoViewHolder) holder).setData((Media) toCheck, albumDataHelper.mediaList);
                break;
            case 1:
                ((MediaVideoViewHolder) holder).setData((Media) toCheck, albumDataHelper.mediaList);
                break;
            case 2:
                ((MediaThumbViewHolder) holder).setData(toolKit, (Media) toCheck, position);
                break;
            case 3:
                ((UploadPhotoViewHolder) holder).setData((PotentialUpload) toCheck, StaticData.userData().getUser(toolKit, null), albumDataHelper.mediaList);
                // Registered on each bind; RECYCLER_LISTENER unregisters it, and refresh clears
                // all observers before a rebuild.
                UploadService.registerObserver((UploadPhotoViewHolder.UploadPhotoView)((UploadPhotoViewHolder) holder).itemView);
                break;
            case 4:
                ((UploadVideoViewHolder) holder).setData((PotentialUpload) toCheck, StaticData.userData().getUser(toolKit, null), albumDataHelper.mediaList);
                break;
            case 5:
                ((UploadThumbViewHolder) holder).setData((PotentialUpload) toCheck, position);
                break;
            case 6:
                // The feed header row can be an EmptyEvent placeholder, which binds as null.
                if (toCheck instanceof Event) {
                    ((FeedHeaderViewHolder) holder).setData((Event) toCheck);
                }
                else {
                    ((FeedHeaderViewHolder) holder).setData(null);
                }
                break;
            case 7:
                ((ProfileHeaderViewHolder) holder).setData(StaticData.eventData().getEvent(toolKit, null), profileId);
                break;
            case 9:
                ((NotificationViewHolder) holder).setData((Notification) toCheck, toolKit);
                break;
            case 11:
                // The second argument is true while more data can still arrive; notifications mode
                // always passes true.
                switch (viewMode) {
                    case FEED_FULL:
                    case FEED_THUMBS:
                        ((EmptyAlbumViewHolder) holder).setData(emptyHeightFeed, !albumDataHelper.isAllDataLoaded());
                        break;
                    case PROFILE_FULL:
                    case PROFILE_THUMBS:
                        ((EmptyAlbumViewHolder) holder).setData(emptyHeightProfile, !albumDataHelper.isAllDataLoaded(profileId));
                        break;
                    case NOTIFICATIONS:
                        ((EmptyAlbumViewHolder) holder).setData(emptyHeightNotes, true);
                        break;
                }
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(AbstractAlbumViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MediaVideoViewHolder) {
        }
    }

    @Override
    public void onViewDetachedFromWindow(AbstractAlbumViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Video holders release their player as soon as they leave the screen, not only when
        // recycled.
        if (holder instanceof MediaVideoViewHolder) {
            ((MediaVideoViewHolder) holder).releaseVideo();
        }
    }

    @Override
    public void onViewRecycled(AbstractAlbumViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return feedDisplayableItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem toCheck = feedDisplayableItems.get(position);
        // Codes: uploads are 3 (photo) or 4 (video) in the full modes and 5 otherwise; media are 0
        // (photo) or 1 (video) in full modes and 2 otherwise; then 11 Empty, 10 footer, 9
        // notification, 6 event header, 7 user or profile header, 8 notification header. For
        // example, a video Media in FEED_THUMBS gets 2. Uploads are tested before Media, so that
        // order decides which family an item falls into.
        return toCheck instanceof PotentialUpload ? (viewMode == AlbumViewMode.FEED_FULL || viewMode == AlbumViewMode.PROFILE_FULL) ? ((PotentialUpload)toCheck).isVideo() ? 4 : 3 : 5
                : toCheck instanceof Media ? (viewMode == AlbumViewMode.FEED_FULL || viewMode == AlbumViewMode.PROFILE_FULL) ? ((Media)toCheck).isVideo() ? 1 : 0 : 2
                : toCheck instanceof Empty ? 11
                : toCheck instanceof Footer ? 10
                : toCheck instanceof Notification ? 9
                : toCheck instanceof Event || toCheck instanceof EmptyEvent ? 6
                : toCheck instanceof User || toCheck instanceof EmptyUser || toCheck instanceof Profile ? 7
                : toCheck instanceof NotificationHeader ? 8
                : -1;
    }

    @Override
    public long getItemId(int position) {
        FeedItem toCheck = feedDisplayableItems.get(position);
        // Media and uploads use their own feed id and notifications their uniqueId, while the
        // single header, footer and Empty rows use the fixed constants.
        return toCheck instanceof DisplayableMedia ? ((DisplayableMedia)toCheck).getUniqueIdFeed()
                : toCheck instanceof Footer ? ID_BUFFER
                : toCheck instanceof Empty ? ID_EMPTY
                : toCheck instanceof Event || toCheck instanceof EmptyEvent ? ID_FEED_HEADER
                : toCheck instanceof User || toCheck instanceof EmptyUser || toCheck instanceof Profile ? ID_PROFILE_HEADER
                : toCheck instanceof NotificationHeader ? ID_NOTIFICATION_HEADER
                : toCheck instanceof Notification ? ((Notification) toCheck).uniqueId
                : -1;
    }

    protected void setViewMode(AlbumViewMode viewMode) {
        // Reads the row count before the mode changes and passes it to refresh.
        int oldItemCount = getItemCount();
        this.viewMode = viewMode;
        refresh(oldItemCount);
    }

    protected void setViewMode(AlbumViewMode viewMode, String profileID) {
        int oldItemCount = getItemCount();
        this.viewMode = viewMode;
        // In the feed modes refresh resets this to null, so a profile id given with a feed mode
        // does not persist.
        this.profileId = profileID;
        refresh(oldItemCount);
    }

    public void release() {

    }

    /**
     * Sets mode and profile together and rebuilds with an old count of 0.
     */
    public void init(AlbumViewMode viewMode, String profileID) {
        this.viewMode = viewMode;
        this.profileId = profileID;
        refresh(0);
    }

    public void initNotes() {
        albumNotificationsHelper.init();
    }

    /**
     * Synchronized so that two refreshes cannot interleave their clear and add calls on the shared
     * row list.
     */
    synchronized public void refresh(int oldItemCount) {
        List<PotentialUpload> refreshedUploads;
        List<Media> refreshedMedia;

        // Bound upload holders register again in onBindViewHolder after the data-set change below.
        UploadService.clearObservers();
        final Notifications notes = StaticData.userData().getNotifications(toolKit, null);
        switch (viewMode) {
            case FEED_FULL:
            case FEED_THUMBS:
                profileId = null;
                // Media stays null when the helper has no media list yet, which yields the Empty
                // row.
                refreshedMedia = albumDataHelper.mediaList() != null ? albumDataHelper.mediaList().getLoadedMedia() : null;
                refreshedUploads = UploadService.uploadSessions().getUploadsForEventInOrder(userId, eventId);
                break;
            case PROFILE_FULL:
            case PROFILE_THUMBS:
                refreshedMedia = albumDataHelper.mediaList() != null ? albumDataHelper.mediaList().getLoadedMediaForUser(profileId) : null;
                // Pending uploads appear only on the user's own profile, compared
                // case-insensitively; userId must not be null here.
                refreshedUploads = userId.equalsIgnoreCase(profileId) ? UploadService.uploadSessions().getUploadsForEventInOrder(userId, eventId) : null;
                break;
            default:
                refreshedMedia = null;
                refreshedUploads = null;
        }

        if (viewMode == AlbumViewMode.NOTIFICATIONS) {
            Log.v("Photo.Debug.Notifications", "Adapter refresh viewMode NOTIFICATIONS");
            feedDisplayableItems.clear();
            List<Notification> displayedNotes = new ArrayList<>();
            if (notes != null) {
                for (final Notification note : notes.getMessages()) {
                    try {
                        // The type string is upper-cased with Locale.US to match an enum constant
                        // name; an unknown or null type throws, and that note is skipped.
                        if (NotificationType.valueOf(note.getType().toUpperCase(Locale.US)).canDisplay()) {
                            displayedNotes.add(note);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Even with no notes the list holds the header and footer, so this mode never shows
            // the Empty row.
            feedDisplayableItems.add(new NotificationHeader());
            feedDisplayableItems.addAll(displayedNotes);
            Log.v("Photo.Debug.Notifications", "Adapter refresh feedDisplayableItems: " + feedDisplayableItems.size());
            feedDisplayableItems.add(footer);
        }
        else {
            // Keyed by media id so that each media id yields at most one row.
            HashMap<String, DisplayableMedia> displayableMediaHashMap = new HashMap<>();
            if (refreshedMedia != null) {
                for (final Media media : refreshedMedia) {
                    displayableMediaHashMap.put(media.getId(), media);
                }
            }

            List<DisplayableMedia> newDisplayItems = new ArrayList<>();
            if (refreshedUploads != null) {
                // uploads already tied to a media id only show when that media isn't loaded yet
                for (final PotentialUpload upload : refreshedUploads) {
                    // An upload with no media id yet is always shown; one already linked to a
                    // media id is shown only while that media is not loaded. For example, an
                    // upload linked to m1 while m1 is loaded leaves only the loaded media row.
                    if (upload.uploadInfo == null || !StringUtil.isGoodString(upload.uploadInfo.media_id)) {
                        newDisplayItems.add(upload);
                    }
                    else if (!displayableMediaHashMap.containsKey(upload.uploadInfo.media_id)) {
                        displayableMediaHashMap.put(upload.uploadInfo.media_id, upload);
                    }
                }
            }
            // HashMap order is arbitrary, so the sort below sets the display order.
            for (final DisplayableMedia displayableMedia : displayableMediaHashMap.values()) {
                newDisplayItems.add(displayableMedia);
            }

            Collections.sort(newDisplayItems, feedItemComparator);

            FeedItem header = null;
            switch (viewMode) {
                case FEED_FULL:
                case FEED_THUMBS:
                    // A missing event or user falls back to an empty placeholder, so the feed and
                    // profile modes always have a header row.
                    header = StaticData.eventData().getEvent(toolKit, null);
                    if (header == null) {
                        header = new EmptyEvent();
                    }
                    break;
                case PROFILE_FULL:
                case PROFILE_THUMBS:
                    // The signed-in user's own profile uses the stored user; any other profile is
                    // looked up in the loaded media list.
                    if (userId.equalsIgnoreCase(profileId)) {
                        header = StaticData.userData().getUser(toolKit, null);
                        if (header == null) {
                            header = new EmptyUser();
                        }
                    } else if (albumDataHelper != null && albumDataHelper.mediaList != null) {
                        Profile headerProfile = albumDataHelper.mediaList.getProfile(profileId);
                        if (headerProfile != null) {
                            header = headerProfile;
                        }
                        else {
                            header = new EmptyUser();
                        }
                    } else {
                        header = new EmptyUser();
                    }
                    break;
                default:
                    break;
            }

            // Cleared only after the new rows are computed, so the list is emptied and refilled in
            // one pass.
            feedDisplayableItems.clear();
            if (header != null) {
                feedDisplayableItems.add(header);
            }
            // Example: header plus three sorted items gives five rows (header, three items,
            // footer); with no items it gives header and Empty.
            if (newDisplayItems.isEmpty()) {
                feedDisplayableItems.add(empty);
            }
            else {
                feedDisplayableItems.addAll(newDisplayItems);
                feedDisplayableItems.add(footer);
            }
        }

        Log.v("Photo.Debug.Album", "Adapter refresh feedDisplayableItems: " + feedDisplayableItems.size());
        if (refreshedMedia != null) {
            Log.v("Photo.Debug.Album", "Adapter refresh refreshedMedia: " + refreshedMedia.size());
        }
        if (refreshedUploads != null) {
            Log.v("Photo.Debug.Album", "Adapter refresh refreshedUploads: " + refreshedUploads.size());
        }

        // The adapter is notified first, then the observer passed to the constructor.
        notifyDataSetChanged();
        if (observer != null) {
            observer.onChanged();
        }
    }
}

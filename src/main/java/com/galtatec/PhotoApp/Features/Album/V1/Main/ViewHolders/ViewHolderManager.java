/*
 * Creates album list view holders by integer view type, wrapping each new holder around a freshly
 * built custom view. The dimension objects are built once in the constructor and handed to every
 * view of the matching type, so sizes are worked out once per manager rather than once per view.
 * The four item-part dimensions (header, buttons, loves, comments) are built first because the
 * photo, video and upload dimensions take them as arguments. The action listener given to the
 * constructor is passed to most views so they can report user actions.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import com.galtatec.Library.Debug.Log;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemButtons;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemComment;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemLoves;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ThumbView;

public class ViewHolderManager {
    /**
     * Passed to every dimension object and view this manager creates.
     */
    protected final ToolKit toolKit;
    /**
     * Given to every view except the buffer and notification header views; it may be null, in
     * which case UploadThumbView installs no click handler.
     */
    protected final AlbumActionListener albumActionListener;

    /**
     * These four part dimensions are reused inside each of the four full item dimension objects
     * below.
     */
    public final AlbumItemHeader.ViewDimensions albumHeaderViewDimensions;
    public final AlbumItemButtons.ViewDimensions albumButtonsViewDimensions;
    public final AlbumItemLoves.ViewDimensions albumLovesViewDimensions;
    public final AlbumItemComment.ViewDimensions albumCommentViewDimensions;

    public final MediaPhotoViewHolder.ViewDimensions mediaPhotoViewDimensions;
    public final MediaVideoViewHolder.ViewDimensions mediaVideoViewDimensions;
    public final UploadPhotoViewHolder.ViewDimensions uploadPhotoViewDimensions;
    public final UploadVideoViewHolder.ViewDimensions uploadVideoViewDimensions;

    /**
     * Shared by media thumbnails (type 2) and upload thumbnails (type 5).
     */
    public final ThumbView.ViewDimensions thumbViewDimensions;
    public final FeedHeaderViewHolder.ViewDimensions feedHeaderViewDimensions;
    public final ProfileHeaderViewHolder.ViewDimensions profileHeaderViewDimensions;
    public final BufferViewHolder.ViewDimensions bufferViewDimensions;
    public final NotificationViewHolder.ViewDimensions notificationViewDimensions;
    public final NotificationHeaderViewHolder.ViewDimensions notificationHeaderViewDimensions;

    public ViewHolderManager(ToolKit tk, AlbumActionListener albumActionListener){
        toolKit = tk;
        this.albumActionListener = albumActionListener;

        // These must be assigned before the item dimensions below, which receive them; Java
        // rejects reading a final field before it is assigned.
        albumHeaderViewDimensions = new AlbumItemHeader.ViewDimensions(toolKit);
        albumButtonsViewDimensions = new AlbumItemButtons.ViewDimensions(toolKit);
        albumLovesViewDimensions = new AlbumItemLoves.ViewDimensions(toolKit);
        albumCommentViewDimensions = new AlbumItemComment.ViewDimensions(toolKit);

        mediaPhotoViewDimensions = new MediaPhotoViewHolder.ViewDimensions(toolKit, albumHeaderViewDimensions, albumButtonsViewDimensions, albumLovesViewDimensions, albumCommentViewDimensions);
        mediaVideoViewDimensions = new MediaVideoViewHolder.ViewDimensions(toolKit, albumHeaderViewDimensions, albumButtonsViewDimensions, albumLovesViewDimensions, albumCommentViewDimensions);
        uploadPhotoViewDimensions = new UploadPhotoViewHolder.ViewDimensions(toolKit, albumHeaderViewDimensions, albumButtonsViewDimensions, albumLovesViewDimensions, albumCommentViewDimensions);
        uploadVideoViewDimensions = new UploadVideoViewHolder.ViewDimensions(toolKit, albumHeaderViewDimensions, albumButtonsViewDimensions, albumLovesViewDimensions, albumCommentViewDimensions);

        thumbViewDimensions = new ThumbView.ViewDimensions(toolKit);
        feedHeaderViewDimensions = new FeedHeaderViewHolder.ViewDimensions(toolKit);
        profileHeaderViewDimensions = new ProfileHeaderViewHolder.ViewDimensions(toolKit);
        bufferViewDimensions = new BufferViewHolder.ViewDimensions(toolKit);
        notificationViewDimensions = new NotificationViewHolder.ViewDimensions(toolKit);
        notificationHeaderViewDimensions = new NotificationHeaderViewHolder.ViewDimensions(toolKit);
    }

    /**
     * Maps view types 0 to 11 to a new holder; any other value is logged and returns null.
     * Example: viewType 4 gives an UploadVideoViewHolder around a new UploadVideoView sized by
     * uploadVideoViewDimensions and wired to albumActionListener.
     */
    public AbstractAlbumViewHolder buildHolder(int viewType){
        AbstractAlbumViewHolder holder;
        switch (viewType){
            case 0:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_MEDIA_PHOTO");

                holder = new MediaPhotoViewHolder(new MediaPhotoViewHolder.MediaPhotoView(toolKit, mediaPhotoViewDimensions, albumActionListener));
                break;
            case 1:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_MEDIA_VIDEO");

                holder = new MediaVideoViewHolder(new MediaVideoViewHolder.MediaVideoView(toolKit, mediaVideoViewDimensions, albumActionListener));
                break;
            case 2:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_MEDIA_THUMB");

                holder = new MediaThumbViewHolder(new MediaThumbViewHolder.MediaThumbView(toolKit, thumbViewDimensions, albumActionListener));
                break;
            case 3:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_UPLOAD_PHOTO");

                holder = new UploadPhotoViewHolder(new UploadPhotoViewHolder.UploadPhotoView(toolKit, uploadPhotoViewDimensions, albumActionListener));
                break;
            case 4:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_UPLOAD_VIDEO");

                holder = new UploadVideoViewHolder(new UploadVideoViewHolder.UploadVideoView(toolKit, uploadVideoViewDimensions, albumActionListener));
                break;
            case 5:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_UPLOAD_THUMB");

                // A tap on this view sends GO_TO_FULL_SCREEN with the bound upload to the
                // listener.
                holder = new UploadThumbViewHolder(new UploadThumbViewHolder.UploadThumbView(toolKit, thumbViewDimensions, albumActionListener));
                break;
            case 6:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_FEED_HEADER");

                holder = new FeedHeaderViewHolder(new FeedHeaderViewHolder.FeedHeaderView(toolKit, feedHeaderViewDimensions, albumActionListener));
                break;
            case 7:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_PROFILE_HEADER");

                holder = new ProfileHeaderViewHolder(new ProfileHeaderViewHolder.ProfileHeaderView(toolKit, profileHeaderViewDimensions, albumActionListener));
                break;
            case 8:
                // The notification header is built from the BufferView class nested in
                // NotificationHeaderViewHolder, takes no listener and logs nothing.
                holder = new NotificationHeaderViewHolder(new NotificationHeaderViewHolder.BufferView(toolKit, notificationHeaderViewDimensions));
                break;
            case 9:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_NOTIFICATION");

                holder = new NotificationViewHolder(new NotificationViewHolder.NotificationView(toolKit, notificationViewDimensions, albumActionListener));
                break;
            case 10:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder VIEW_TYPE_BUFFER");

                // The buffer view takes no action listener.
                holder = new BufferViewHolder(new BufferViewHolder.BufferView(toolKit, bufferViewDimensions));
                break;
            case 11:
                // The empty-album holder builds its own view from the toolkit and listener, with
                // no dimension object and no log line.
                holder = new EmptyAlbumViewHolder(toolKit, albumActionListener);
                break;
            default:
                Log.v("Photo.Debug.Album", "ViewHolderManager buildHolder default");

                // Callers get null here and must handle it themselves.
                holder = null;
                break;
        }
        return holder;
    }
}

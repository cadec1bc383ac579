/*
 * Builds and fills one full-width row of the album feed that shows a single photo post: author
 * header, the picture in a frame with an overlay label, caption, buttons, loves and comments,
 * stacked top to bottom. The holder only forwards setData and recycle to its MediaPhotoView item
 * view. That view fills its child widgets from either a Media plus the MediaList used to look up
 * profiles by user id, or from a LegacyMedia. ViewDimensions supplies the sizes, colours and
 * layout params that the view reads, including the square defaults that recycle restores. A null
 * model passed to either setData resets the row through recycle.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.CommentPair;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMedia;
import com.galtatec.PhotoApp.Common.Models.Media.V1.LegacyMediaLike;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaComment;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaFormat;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaLike;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemButtons;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemComment;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemComments;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemLoves;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method casts itemView to MediaPhotoView, so this holder must be built around one or each
 * call throws ClassCastException.
 */
public class MediaPhotoViewHolder extends AbstractAlbumViewHolder {


    protected MediaPhotoViewHolder(View itemView) {
        super(itemView);
    }


    /**
     * The MediaList is passed along so the view can resolve the Profile behind each user id in the
     * post.
     */
    public void setData(Media media, MediaList mediaList) {
        ((MediaPhotoView)this.itemView).setData(media, mediaList);
    }

    public void setData(LegacyMedia data){
        ((MediaPhotoView)this.itemView).setData(data);
    }

    /**
     * Resets the row before it is bound to another item.
     */
    @Override
    public void recycle() {
        ((MediaPhotoView)this.itemView).recycle();
    }


    /**
     * Vertical row whose child order, set in the constructor, is header, media frame, caption,
     * buttons, loves, comments.
     */
    public static class MediaPhotoView extends LinearLayout {


        /**
         * Each setData overload stores its argument in its own field, and recycle sets both fields
         * back to null.
         */
        public LegacyMedia legacyMedia;
        public Media media;

        public final AlbumItemHeader header;
        public final FrameLayout flMedia;
        public final SimpleSquareAsyncImageView imgMedia;
        public final TextView lblCaption;
        public final AlbumItemButtons buttons;
        public final AlbumItemLoves loves;
        public final AlbumItemComments comments;

        /**
         * Text laid over the picture inside flMedia; it stays hidden unless a bound Media is
         * flagged or deleted.
         */
        TextView lblDeleted;

        public final ViewDimensions dimensions;


        /**
         * Creates every child from the shared dimensions and gives the same action listener to the
         * header, buttons, loves and comments.
         */
        public MediaPhotoView(ToolKit tk, ViewDimensions dim, AlbumActionListener albumActionListener) {
            super(tk.context);

            this.dimensions = dim;
            this.header = new AlbumItemHeader(tk, this.dimensions.headerViewDimensions, albumActionListener);

            this.flMedia = tk.newFrameLayout();
            this.imgMedia = new SimpleSquareAsyncImageView(tk);

            this.lblCaption = tk.newTextView();

            this.buttons = new AlbumItemButtons(tk, this.dimensions.buttonViewDimensions, albumActionListener);
            this.loves = new AlbumItemLoves(tk, this.dimensions.lovesViewDimensions, albumActionListener);
            this.comments = new AlbumItemComments(tk, this.dimensions.commentViewDimensions, albumActionListener);

            lblDeleted = tk.newTextView();
            lblDeleted.setTextColor(Color.BLACK);
            lblDeleted.setTypeface(tk.fontRegular());
            lblDeleted.setGravity(Gravity.CENTER);
            lblDeleted.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dimensions.textSizeDeleted);
            lblDeleted.setLayoutParams(this.dimensions.paramsDeleted);
            lblDeleted.setBackgroundColor(this.dimensions.overlayColor);
            // The later setLayoutParams call replaces the earlier one, so the label fills the
            // whole frame as a tinted overlay, and its centre gravity places the text in the
            // middle.
            lblDeleted.setLayoutParams(this.dimensions.paramsOverlay);

            this.setBackgroundColor(0xFFFFFFFF);
            this.setOrientation(LinearLayout.VERTICAL);
            // Bottom padding is one feed part height less six scaled units.
            this.setPadding(0, 0, 0, tk.dim.feedPartHeight - tk.size(6));

            this.flMedia.setLayoutParams(this.dimensions.paramsDefaultContent);
            this.flMedia.setBackgroundColor(this.dimensions.backgroundColor);

            this.imgMedia.setLayoutParams(this.dimensions.paramsDefaultImage);
            this.imgMedia.setScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            this.imgMedia.setFadeDuration(0);

            this.lblCaption.setLayoutParams(this.dimensions.paramsCaption);
            this.lblCaption.setTypeface(tk.fontRegular());
            this.lblCaption.setGravity(Gravity.CENTER);
            // View.setMinimumHeight and TextView.setMinHeight are separate limits, so both are set
            // to keep the caption bar at least one feed part tall.
            this.lblCaption.setMinimumHeight(tk.dim.feedPartHeight);
            this.lblCaption.setMinHeight(tk.dim.feedPartHeight);
            this.lblCaption.setBackgroundColor(Color.BLACK);
            this.lblCaption.setTextColor(Color.WHITE);
            this.lblCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dimensions.textSizeCaption);

            // FrameLayout draws later children on top, so the label is added after the image to
            // cover it.
            this.flMedia.addView(imgMedia);
            this.flMedia.addView(lblDeleted);

            this.addView(this.header);
            this.addView(this.flMedia);
            this.addView(this.lblCaption);
            this.addView(this.buttons);
            this.addView(this.loves);
            this.addView(this.comments);

            // Hidden at first; only the flagged or deleted branch of setData(Media, MediaList)
            // shows it.
            this.lblDeleted.setVisibility(GONE);
        }


        /**
         * Legacy binding: the buttons get no target and both flags false, while loves and comments
         * are fed directly from the lists held by the legacy model.
         */
        public void setData(LegacyMedia data) {
            this.legacyMedia = data;

            // A null model leaves nothing to show, so the row is reset and nothing below runs.
            if (legacyMedia == null) {
                this.recycle();
                return;
            }

            this.header.setData(this.legacyMedia);
            this.buttons.setData(null, false, false);

            List<LegacyMediaLike> lovesProfiles = this.legacyMedia.getMediaLikes();

            this.loves.setData(this, this.legacyMedia.isUserLike(), this.legacyMedia.getLikesCount(), lovesProfiles, StaticData.userData().getUser(null, null));
            this.comments.setData(this.legacyMedia.getMediaComments(), this.legacyMedia.getCommentsCount(), this);

            // Empty or non-good captions are cleared as well as hidden, so a reused row keeps no
            // old text.
            if (StringUtil.isGoodString(this.legacyMedia.getCaption())) {
                lblCaption.setText(this.legacyMedia.getCaption());
                lblCaption.setVisibility(VISIBLE);
            }
            else {
                lblCaption.setText("");
                lblCaption.setVisibility(GONE);
            }

            MediaFormat format = this.legacyMedia.getDefaultFormat();

            // With no format the frame falls back to the default square of screen width, and no
            // image is requested.
            if (format == null) {
                this.flMedia.setLayoutParams(this.dimensions.paramsDefaultContent);
                this.imgMedia.setLayoutParams(this.dimensions.paramsDefaultImage);
            }
            else {
                int mediaWidth = format.getWidth();
                int mediaHeight = format.getHeight();
                float mediaRatio = (float) mediaWidth / mediaHeight;

                int displayWidth = this.dimensions.screenWidth;
                // Scales the height so the picture keeps its aspect ratio at full screen width; a
                // 1200x800 format on a 1080 px screen gives 1080*800/1200 = 720, and the int cast
                // truncates any fraction.
                int displayHeight = (int)((float)displayWidth*mediaHeight/mediaWidth);

                this.flMedia.setLayoutParams(LayoutHelper.paramsL(this.dimensions.screenWidth, displayHeight));
                this.imgMedia.setLayoutParams(LayoutHelper.paramsF(displayWidth, displayHeight, Gravity.CENTER));

                this.imgMedia.setData(format.getUrl());
            }
        }

        /**
         * Binds a current Media; mediaList turns user ids into Profiles for the header, the loves
         * and each comment.
         */
        public void setData(Media media, MediaList mediaList) {
            this.media = media;

            if (this.media == null || mediaList == null) {
                this.recycle();
                return;
            }

            MediaFormat format = this.media.getDefaultFormat();

            // The frame returns to the default square.
            if (format == null) {
                this.flMedia.setLayoutParams(this.dimensions.paramsDefaultContent);
                this.imgMedia.setLayoutParams(this.dimensions.paramsDefaultImage);
                // No picture to show, so the one this row showed before is cleared.
                this.imgMedia.clear();
            }
            else {

                int mediaWidth = format.getWidth();
                int mediaHeight = format.getHeight();
                float mediaRatio = (float) mediaWidth / mediaHeight;

                int displayWidth = this.dimensions.screenWidth;
                int displayHeight = (int)((float)displayWidth*mediaHeight/mediaWidth);

                this.flMedia.setLayoutParams(LayoutHelper.paramsL(this.dimensions.screenWidth, displayHeight));
                this.imgMedia.setLayoutParams(LayoutHelper.paramsF(displayWidth, displayHeight, Gravity.CENTER));

                Log.d("Photo.Debug.Album","MimeType: " + this.media.getMimeType());
                // A network URL whose MIME type is not exactly "image/gif" loads as a still image,
                // a network URL with a gif type in any case loads through setGif, and anything
                // else is read as a local file from format.getFormat(). A type written as
                // "IMAGE/GIF" fails the exact match in the first test and then passes the
                // case-insensitive one, so it still takes the gif path.
                if(UriUtil.isNetworkUri(Uri.parse(format.getUrl())) && !this.media.getMimeType().equals("image/gif")){
                    Log.d("Photo.Debug.Album","IS NOT A GIF");
                    this.imgMedia.setData(format.getUrl());
                }else if(UriUtil.isNetworkUri(Uri.parse(format.getUrl())) && this.media.getMimeType().equalsIgnoreCase("image/gif")){
                    Log.d("Photo.Debug.Album","IS A GIF");
                    this.imgMedia.setGif(format.getUrl());
                }else{
                    this.imgMedia.setData(new File(format.getFormat()));
                }
            }

            // The header is bound before the flagged check so flagged and deleted rows still show
            // who posted.
            this.header.setData(this.media, mediaList.getProfile(this.media.getUserId()));

            // Flagged or deleted posts hide the buttons, empty the loves and comments, hide the
            // caption and show the overlay, then return before any like or comment work.
            if (this.media.isFlagged() || this.media.isDeleted()) {

                this.buttons.setVisibility(GONE);
                this.loves.setData(null, false, 0, null, (User)null);
                this.comments.setData(null, null, 0);

                this.header.displayDeleted();
                this.lblCaption.setText("");
                this.lblCaption.setVisibility(GONE);

                // For a deleted video the text reads "This Video has been deleted"; when a post is
                // both flagged and deleted, "flagged" is used.
                this.lblDeleted.setText("This " + (this.media.isVideo()?"Video":"Photo") + " has been " + (this.media.isFlagged() ? "flagged" : "deleted"));
                this.lblDeleted.setVisibility(VISIBLE);

                return;
            }



            // Unlike the legacy path, the buttons get this view as their target, the current like
            // state and true.
            this.buttons.setData(this, this.media.isUserLike(), true);

            List<Profile> lovesProfiles = new ArrayList<>();

            // Likes whose user has no Profile in the list are skipped, so the loves list can be
            // shorter than getLikesCount().
            for (MediaLike like : this.media.getMediaLikes()) {
                Profile toAdd = mediaList.getProfile(like.getUserId());
                if (toAdd != null) lovesProfiles.add(toAdd);
            }

            // This overload takes the current user before the profile list, the reverse of the
            // legacy call.
            this.loves.setData(this, this.media.isUserLike(), this.media.getLikesCount(), StaticData.userData().getUser(null, null), lovesProfiles);

            List<CommentPair> commentPairs = new ArrayList<>();

            // Every comment is kept even when its author's Profile is missing, so a CommentPair
            // may carry a null profile.
            for(MediaComment comment : this.media.getMediaComments()) {

                commentPairs.add(new CommentPair(comment, mediaList.getProfile(comment.getUserId())));
            }

            this.comments.setData(this, commentPairs, this.media.getCommentsCount());

            if (StringUtil.isGoodString(this.media.getCaption())) {
                lblCaption.setText(this.media.getCaption());
                lblCaption.setVisibility(VISIBLE);
            }
            else {
                lblCaption.setText("");
                lblCaption.setVisibility(GONE);
            }
        }

        /**
         * Clears both models, puts the frame back to the default square, resets every sub-view and
         * hides the caption and the overlay label.
         */
        public void recycle() {

            this.media = null;
            this.legacyMedia = null;

            this.header.recycle();

            this.flMedia.setLayoutParams(this.dimensions.paramsDefaultContent);
            this.imgMedia.setLayoutParams(this.dimensions.paramsDefaultImage);

            this.buttons.recycle();
            this.loves.recycle();
            this.comments.recycle();

            this.lblCaption.setText("");
            this.lblCaption.setVisibility(GONE);

            this.lblDeleted.setVisibility(GONE);
        }
    }

    /**
     * Sizes and layout params computed once in the constructor from the ToolKit and the sub-view
     * dimensions, then only read.
     */
    public static class ViewDimensions {

        final public StaggeredGridLayoutManager.LayoutParams paramsMain;

        public final AlbumItemHeader.ViewDimensions headerViewDimensions;
        public final AlbumItemButtons.ViewDimensions buttonViewDimensions;
        public final AlbumItemLoves.ViewDimensions lovesViewDimensions;
        public final AlbumItemComment.ViewDimensions commentViewDimensions;

        public final int viewPortHeight;
        public final int screenWidth;
        public final int minWidth;

        public final float viewPortRatio;

        public final int textSizeCaption;
        public final int textSizeDeleted;

        public final int backgroundColor;
        public final int overlayColor;

        public final LinearLayout.LayoutParams paramsDefaultContent;
        public final FrameLayout.LayoutParams paramsDefaultImage;
        public final LinearLayout.LayoutParams paramsCaption;
        public final FrameLayout.LayoutParams paramsDeleted;
        public final FrameLayout.LayoutParams paramsOverlay;


        public ViewDimensions(ToolKit tk, AlbumItemHeader.ViewDimensions headerViewDimensions, AlbumItemButtons.ViewDimensions buttonViewDimensions, AlbumItemLoves.ViewDimensions lovesViewDimensions, AlbumItemComment.ViewDimensions commentViewDimensions) {

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; full span makes the row cover every
            // column of the staggered grid.
            this.paramsMain = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
            this.paramsMain.setFullSpan(true);

            this.headerViewDimensions = headerViewDimensions;
            this.buttonViewDimensions = buttonViewDimensions;
            this.lovesViewDimensions = lovesViewDimensions;
            this.commentViewDimensions = commentViewDimensions;

            // Screen height less the status bar, navigation bar and header gives the visible feed
            // area; viewPortRatio is width over that height.
            this.viewPortHeight = tk.dim.height - tk.dim.statusbarHeight - tk.dim.navBarHeight - tk.dim.headerHeight;
            this.screenWidth = tk.dim.width;
            this.minWidth = this.screenWidth / 2;

            this.viewPortRatio = (float) this.screenWidth / this.viewPortHeight;

            this.textSizeCaption = tk.size(18);
            this.textSizeDeleted = tk.size(24);

            // Both colours come from resource ids through tk.getColor.
            this.backgroundColor = tk.getColor(2131296268);
            this.overlayColor = tk.getColor(2131296340);

            // The default frame and image are a square one screen width on each side.
            this.paramsDefaultContent = LayoutHelper.paramsL(this.screenWidth, this.screenWidth);
            this.paramsDefaultImage = LayoutHelper.paramsF(this.screenWidth, this.screenWidth, Gravity.CENTER);
            // Caption spans the screen width and wraps its height.
            this.paramsCaption = LayoutHelper.paramsL(this.screenWidth, -2);
            this.paramsDeleted = LayoutHelper.paramsFWrapWrap();
            this.paramsDeleted.gravity = Gravity.CENTER;
            this.paramsOverlay = LayoutHelper.paramsFMatchMatch();
        }
    }
}

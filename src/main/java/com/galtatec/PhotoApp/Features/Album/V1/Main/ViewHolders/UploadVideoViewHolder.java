/*
 * Shows a video that is still uploading as an album item: header, caption when present, a
 * processing animation in the media area, and a status label whose text follows upload steps. The
 * holder passes the PotentialUpload, user and media list to UploadVideoView.setData, which binds
 * the parts or recycles the view when the upload is null. As an UploadStatusObserver the view
 * gives its upload's TIME_STAMP as id and applies status steps through Run.ui. ViewDimensions adds
 * the status label's layout, colour and text size to the media photo dimensions.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.Run;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.MediaList;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemButtons;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemComment;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemHeader;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumItemLoves;
import com.galtatec.PhotoApp.Features.Upload.Helpers.UploadConstants;
import com.galtatec.PhotoApp.Features.Upload.Helpers.UploadStatusObserver;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;
import com.galtatec.PhotoApp.R;
import com.facebook.drawee.drawable.ScalingUtils;

import java.text.DecimalFormat;

public class UploadVideoViewHolder extends AbstractAlbumViewHolder {

    protected UploadVideoViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(PotentialUpload data, User user, MediaList mediaList){
        ((UploadVideoView) itemView).setData(data, user, mediaList);
    }

    public static class UploadVideoView extends MediaPhotoViewHolder.MediaPhotoView implements UploadStatusObserver{
        /**
         * The bound upload; null after recycle, which makes updateStatus drop events and
         * getUploadId return -1.
         */
        public PotentialUpload data;
        protected final ViewDimensions dimensions;
        protected final TextView lblStatus;

        public UploadVideoView(ToolKit tk, ViewDimensions dimensions, AlbumActionListener albumActionListener) {
            super(tk, dimensions, albumActionListener);

            this.dimensions = dimensions;

            lblStatus = tk.newTextView();
            lblStatus.setLayoutParams(dimensions.statusParams);
            lblStatus.setTextColor(Color.WHITE);
            lblStatus.setBackgroundColor(dimensions.statusBackgroundColor);
            lblStatus.setTypeface(tk.fontRegular());
            lblStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.statusTextSize);
            lblStatus.setGravity(Gravity.CENTER);
        }

        @Override
        public void updateStatus(final long id, final int step, final double percentage) {
            // The label is changed inside a Runnable handed to Run.ui rather than directly on the
            // caller's thread.
            Run.ui(new Runnable() {
                @Override
                public void run() {
                    // The id is compared when the posted task runs, not when the event arrives, so
                    // an update for upload 42 is dropped if the view was recycled or rebound to
                    // another upload in between.
                    if(data == null || data.TIME_STAMP != id){
                        return;
                    }

                    // If translateStatus throws, the error is logged and the label keeps its
                    // previous text.
                    try {
                        lblStatus.setText(UploadConstants.translateStatus(step));
                    }catch (Exception e){
                        Log.printStackTrace(e);
                    }
                }
            });
        }

        @Override
        public long getUploadId() {
            // -1 means no upload is bound.
            return data != null ? data.TIME_STAMP : -1;
        }

        public void setData(final PotentialUpload data, User user, MediaList mediaList){
            this.data = data;

            // A null upload clears the view through recycle instead of binding anything.
            if(data == null){
                recycle();
                return;
            }

            // While the item is uploading, the buttons get null data and both flags false.
            buttons.setData(null, false, false);

            header.setData(data, user);

            // The caption is shown only when uploadInfo exists and StringUtil accepts its caption;
            // otherwise it is emptied and set GONE so it takes no layout space.
            if (this.data.uploadInfo != null && StringUtil.isGoodString(this.data.uploadInfo.caption)) {
                lblCaption.setText(this.data.uploadInfo.caption);
                lblCaption.setVisibility(View.VISIBLE);
            } else {
                lblCaption.setText("");
                lblCaption.setVisibility(View.GONE);
            }

            try {
                if(data.getUploadStatus() == 1000){
                    data.getUploadPercent();
                }
            }catch (Exception e){
                Log.printStackTrace(e);
            }

            int w = this.data.getThumbnailWidth();
            int h = this.data.getThumbnailHeight();
            float aspect = (float) w / (float) h;
            int width = dimensions.screenWidth;

            // Whatever the thumbnail size, the media area uses the default content and image
            // params, fit-centred, and shows the processing animation.
            flMedia.setLayoutParams(dimensions.paramsDefaultContent);
            imgMedia.setLayoutParams(dimensions.paramsDefaultImage);
            imgMedia.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            imgMedia.setResourceGif(R.drawable.ic_upload_video_processing);

        }

        @Override
        public void recycle() {
            // Clearing data first makes any status task still queued for this view return without
            // touching the label.
            data = null;
            header.recycle();
            flMedia.setLayoutParams(dimensions.paramsDefaultContent);
            imgMedia.setLayoutParams(dimensions.paramsDefaultContent);
            loves.recycle();
            comments.recycle();
            lblCaption.setText("");
            lblCaption.setVisibility(View.GONE);
        }
    }

    /**
     * Status label sizes are computed once per dimensions object and shared by every
     * UploadVideoView built with it.
     */
    public static class ViewDimensions extends MediaPhotoViewHolder.ViewDimensions{
        public final FrameLayout.LayoutParams statusParams;
        public final int statusBackgroundColor;
        public final int statusTextSize;
        DecimalFormat percentFormat = new DecimalFormat("#0.00");

        public ViewDimensions(ToolKit tk, AlbumItemHeader.ViewDimensions header, AlbumItemButtons.ViewDimensions buttons, AlbumItemLoves.ViewDimensions loves, AlbumItemComment.ViewDimensions comments) {
            super(tk, header, buttons, loves, comments);

            // Full width, tk.size(24f) high, pinned to the bottom of a FrameLayout parent.
            statusParams = LayoutHelper.paramsF(ViewGroup.LayoutParams.MATCH_PARENT, tk.size(24f), Gravity.BOTTOM);
            statusBackgroundColor = tk.getColor(R.color.blue_blueprint);
            statusTextSize = tk.size(15f);
        }
    }
}

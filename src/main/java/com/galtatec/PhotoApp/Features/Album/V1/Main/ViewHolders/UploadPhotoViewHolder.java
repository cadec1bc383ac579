/*
 * Shows a pending upload as an album item by reusing the media photo layout and overlaying a
 * status label at the bottom of the media frame. setData binds a PotentialUpload, sizes the
 * thumbnail to the screen width and writes the translated status. As an UploadStatusObserver, the
 * view later receives status changes, matches them by the upload's TIME_STAMP and applies them on
 * the UI thread.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

import java.text.DecimalFormat;

public class UploadPhotoViewHolder extends AbstractAlbumViewHolder {
	
	protected UploadPhotoViewHolder(View itemView) {
		super(itemView);
	}
	
	public void setData(PotentialUpload upload, User me, MediaList ml){
		((UploadPhotoView) itemView).setData(upload, me, ml);
	}
	
	@Override
	public void recycle() {
		((UploadPhotoView) itemView).recycle();
	}
	
	public static class UploadPhotoView extends MediaPhotoViewHolder.MediaPhotoView implements UploadStatusObserver {
		public PotentialUpload data;
		
		protected final ViewDimensions dimensions;
		
		protected final TextView lblStatus;
		
		public UploadPhotoView(ToolKit parent, ViewDimensions dim, AlbumActionListener manager){
			super(parent, dim, manager);
			Log.d("Photo.Debug.Album", "UploadPhotoView Created, in UploadPhotoViewHolder.java");
			dimensions = dim;
			
			lblStatus = parent.newTextView();
			lblStatus.setLayoutParams(dimensions.statusParams);
			lblStatus.setTextColor(Color.WHITE);
			lblStatus.setBackgroundColor(dimensions.statusBackgroundColor);
			lblStatus.setTypeface(parent.fontRegular());
			lblStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.statusTextSize);
			lblStatus.setGravity(Gravity.CENTER);
			
			// Added after the inherited children of flMedia, the label is drawn over the image and
			// pinned to the bottom by statusParams.
			flMedia.addView(lblStatus);
		}

		@Override
		public long getUploadId() {
			// The upload's TIME_STAMP serves as its id; -1 when nothing is bound.
			return data != null ? data.TIME_STAMP : -1;
		}

		@Override
		public void updateStatus(final long uploadId, final int uploadStatus, final double percentage) {
			// Updates can arrive after the view has been rebound, so the work is posted with
			// Run.ui and applied only if the currently bound upload still has the same id. The
			// percentage argument is not shown here, and translation errors are logged rather than
			// thrown.
			Run.ui(new Runnable(){
				@Override
				public void run() {
					if(data != null && data.TIME_STAMP == uploadId){
						try {
							lblStatus.setText(UploadConstants.translateStatus(uploadStatus));
						} catch (Exception error){
							Log.printStackTrace(error);
						}
					}
				}
			});
		}

		public void setData(final PotentialUpload upload, User user, final MediaList ml){
			data = upload;
			if(data == null){
				recycle();
			} else {
				lblStatus.setVisibility(VISIBLE);
				buttons.setData(null, false, false);
				header.setData(upload, user);
				if(data.uploadInfo != null && StringUtil.isGoodString(data.uploadInfo.caption)){
					lblCaption.setText(data.uploadInfo.caption);
					lblCaption.setVisibility(VISIBLE);
				} else {
					lblCaption.setText("");
					lblCaption.setVisibility(GONE);
				}
				try {
					// Status 1000 with a non-negative percentage appends it through percentFormat,
					// so 12.5 becomes 12.50%. Other statuses show the translated text alone.
					if(upload.getUploadStatus() == 1000 && upload.getUploadPercent() >= 0.0){
						lblStatus.setText(UploadConstants.translateStatus(upload.getUploadStatus()) + " " + dimensions.percentFormat.format(upload.getUploadPercent()) + "%");
					} else {
						lblStatus.setText(UploadConstants.translateStatus(upload.getUploadStatus()));
					}
				} catch (Exception error){
					Log.printStackTrace(error);
				}
				// When the status is at most 1500 and both thumbnail dimensions are positive, the
				// media frame takes the screen width and a height scaled by the thumbnail's
				// aspect. A 400 by 300 thumbnail on a 1080-pixel screen gives 1080 × 300 / 400 =
				// 810. Otherwise the default sizes apply and no image is loaded.
				if(data.getUploadStatus() <= 1500 && data.getThumbnailWidth() > 0 && data.getThumbnailHeight() > 0){
					int thumbnailWidth = data.getThumbnailWidth();
					int thumbnailHeight = data.getThumbnailHeight();
					float ratio = (float) thumbnailWidth / (float) thumbnailHeight;
					int imageHeight = (int) (((float) dimensions.screenWidth * (float) thumbnailHeight) / (float) thumbnailWidth);
					int imageWidth = dimensions.screenWidth;
					flMedia.setLayoutParams(LayoutHelper.paramsL(dimensions.screenWidth, imageHeight));
					imgMedia.setLayoutParams(LayoutHelper.paramsF(imageWidth, imageHeight, Gravity.CENTER));
					imgMedia.setData(data.getThumbnailFile());
				} else {
					flMedia.setLayoutParams(dimensions.paramsDefaultContent);
					imgMedia.setLayoutParams(dimensions.paramsDefaultImage);
				}
			}
		}

		/**
		 * Restores the default media sizes and clears the image, header, loves, comments and
		 * caption. The status label text and visibility are left unchanged.
		 */
		@Override
		public void recycle() {
			data = null;
			
			header.recycle();
			
			flMedia.setLayoutParams(dimensions.paramsDefaultContent);
			imgMedia.setLayoutParams(dimensions.paramsDefaultImage);
			imgMedia.clear();
			
			loves.recycle();
			comments.recycle();
			
			lblCaption.setText("");
			lblCaption.setVisibility(GONE);
		}
	}
	
	public static class ViewDimensions extends MediaPhotoViewHolder.ViewDimensions {
		/**
		 * The pattern #0.00 keeps at least one integer digit and exactly two decimals, so 0.5
		 * prints as 0.50.
		 */
		DecimalFormat percentFormat = new DecimalFormat("#0.00");
		public final FrameLayout.LayoutParams statusParams;
		public final int statusBackgroundColor;
		public final int statusTextSize;
		
		/**
		 * Adds the status label's sizes to the inherited media item dimensions: full width, 24
		 * units tall, anchored to the bottom.
		 */
		public ViewDimensions(ToolKit parent, AlbumItemHeader.ViewDimensions headerDim, AlbumItemButtons.ViewDimensions buttonDim, AlbumItemLoves.ViewDimensions lovesDim, AlbumItemComment.ViewDimensions commentDim){
			super(parent, headerDim, buttonDim, lovesDim, commentDim);
			statusParams = LayoutHelper.paramsF(FrameLayout.LayoutParams.MATCH_PARENT, parent.size(24.0F), Gravity.BOTTOM);
			statusBackgroundColor = parent.getColor(2131296291);
			statusTextSize = parent.size(15.0F);
		}
	}
}

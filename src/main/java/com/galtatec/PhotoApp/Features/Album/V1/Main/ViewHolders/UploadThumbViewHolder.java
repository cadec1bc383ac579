/*
 * Binds a pending upload to a thumbnail cell, storing the PotentialUpload on the view before
 * ThumbView.setData runs, so the click listener created once in the constructor reports whichever
 * upload the recycled view now shows.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.view.View;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ThumbView;
import com.galtatec.PhotoApp.Features.Upload.Models.PotentialUpload;

public class UploadThumbViewHolder extends AbstractAlbumViewHolder {

    protected UploadThumbViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(PotentialUpload data, int position){
        ((UploadThumbView) itemView).upload = data;
        ((UploadThumbView) itemView).setData(data, position);
    }

    public static class UploadThumbView extends ThumbView{
        protected PotentialUpload upload;

        public UploadThumbView(ToolKit tk, ThumbView.ViewDimensions dimensions, final AlbumActionListener albumActionListener) {
            super(tk, dimensions);

            // With a null listener no click handler is set, so taps on the thumbnail do nothing.
            if(albumActionListener != null){
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the upload field when the click happens, not when the listener was
                        // made, so the upload sent is the one bound most recently.
                        albumActionListener.onAction(AlbumAction.GO_TO_FULL_SCREEN, upload);
                    }
                });
            }
        }
    }
    
}

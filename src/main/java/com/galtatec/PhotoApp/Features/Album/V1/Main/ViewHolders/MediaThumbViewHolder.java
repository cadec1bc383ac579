/*
 * Binds one grid thumbnail of an album Media. The holder stores the Media on its MediaThumbView
 * and then passes it, with the item's index, to the view's setData. When built with a listener, a
 * tap reports GO_TO_FULL_SCREEN together with whichever Media the view holds at that moment.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.view.View;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Media.V1.Media;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ThumbView;

public class MediaThumbViewHolder extends AbstractAlbumViewHolder {


    protected MediaThumbViewHolder(View itemView) {
        super(itemView);
    }

    public void setData(ToolKit tk, Media media, int index) {
        MediaThumbViewHolder.MediaThumbView rootView = (MediaThumbViewHolder.MediaThumbView)this.itemView;
        // The Media is stored before setData so the click handler reports the item now bound.
        rootView.media = media;

        ((MediaThumbViewHolder.MediaThumbView)this.itemView).setData(media, index);
    }


    public static class MediaThumbView extends ThumbView {

        protected Media media;

        public MediaThumbView(ToolKit tk, ThumbView.ViewDimensions dim, final AlbumActionListener actionListener) {
            super(tk, dim);

            // Without a listener no click handler is set, so taps do nothing.
            if(actionListener != null) {
                this.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Reads the field when the tap happens, so a reused view reports its
                        // newest Media.
                        actionListener.onAction(AlbumAction.GO_TO_FULL_SCREEN, MediaThumbView.this.media);
                    }
                });
            }
        }
    }
}

/*
 * A RecyclerView view holder that wraps one GalleryGridView, whose inflated layout becomes the
 * holder's item view. build creates the view and the holder together from the context, dimensions,
 * listener and padding.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;

public class GalleryGridViewHolder extends RecyclerView.ViewHolder {
    public final GalleryGridView galleryView;

    protected GalleryGridViewHolder(GalleryGridView galleryView) {
        super(galleryView.layout);
        this.galleryView = galleryView;
    }

    public static GalleryGridViewHolder build(Context context, PhotoDimensions dim, GalleryActionListener listen, int padding) {
        return new GalleryGridViewHolder(new GalleryGridView(context, dim, listen, padding));
    }

}

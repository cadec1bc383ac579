/*
 * Builds and drives one grid cell. It inflates the item layout and sizes the image and overlay
 * badges from a third of the available width. setData binds a MediaFileWrapper to show its preview
 * and its selection state. Badges are first hidden by preImageSet, then setSelection shows the
 * ones that match the selection and media type. Clicks report TOGGLE_SELECTION or EXPAND to the
 * listener with the current item. The adapter's manager polls isBindingFinished to know when a
 * bind is done.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.File.Media.MediaType;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryAction;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.MediaFileWrapper;
import com.google.ads.conversiontracking.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class GalleryGridView {
    private final PhotoDimensions dim;
    private final GalleryActionListener listener;
    public final RelativeLayout layout;
    final AsyncGalleryImage image;
    final View expandBackground;
    final Icon iconExpand;
    final View checkBackground;
    final Icon iconCheck;
    final View videoBackground;
    final Icon iconVideo;
    final View gifBackground;
    final TextView iconGif;
    final int padding;
    final int width;
    final int paddedWidth;
    final int iconDimensions;
    final int iconPadding;
    /**
     * Cleared at the start of each setData and by scheduleBinding; set true here only when there
     * is no preview to load.
     */
    final AtomicBoolean bindingFinished = new AtomicBoolean(false);
    /**
     * The wrapper last passed to setData. setSelection reads it and needs it to be non-null, so
     * the click handler depends on setData having run first.
     */
    private MediaFileWrapper item;
    private int position;

    public GalleryGridView(Context context, PhotoDimensions dim, GalleryActionListener listen, int padding) {
        this.listener = listen;
        this.dim = dim;
        this.padding = padding;

        layout = (RelativeLayout) View.inflate(context, R.layout.gallery_image_item, null);

        image = (AsyncGalleryImage) layout.findViewById(R.id.imageSquare);

        expandBackground = layout.findViewById(R.id.expandBackground);
        iconExpand = (Icon) layout.findViewById(R.id.iconExpand);

        videoBackground = layout.findViewById(R.id.videoBackground);
        iconVideo = (Icon) layout.findViewById(R.id.iconVideo);


        checkBackground = layout.findViewById(R.id.checkBackground);
        iconCheck = (Icon) layout.findViewById(R.id.iconCheck);

        gifBackground = layout.findViewById(R.id.iconGifBackground);
        iconGif = (TextView) layout.findViewById(R.id.iconGif);

        iconPadding = dim.size(2.0f);
        iconExpand.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconVideo.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconGif.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        // Every badge starts hidden until setData chooses which ones to show.
        preImageSet();

        if (listener != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Log.d(".Photo.Debug.Gallery", " OnSelect");
                    // The listener is told first. preImageSet and setSelection then redraw from
                    // item.isSelected as it stands once the listener returns.
                    listener.onGalleryAction(GalleryAction.TOGGLE_SELECTION, item);
                    preImageSet();
                    setSelection();
                }
            });

            iconExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onGalleryAction(GalleryAction.EXPAND, item);
                }
            });
        }

        int shapeColor = context.getResources().getColor(R.color.photoTransparent);
        this.dim.size(4.0f);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        checkBackground.setBackgroundColor(shapeColor);
        expandBackground.setBackgroundColor(shapeColor);
        videoBackground.setBackgroundColor(shapeColor);
        gifBackground.setBackgroundColor(shapeColor);

        // Cell width is a third of the width left after padding at both edges, using integer
        // division. For example, dim.width 1080 and padding 6 give width (1080-12)/3 = 356,
        // paddedWidth 356-12 = 344, and iconDimensions 344/4 = 86.
        width = (this.dim.width - this.padding - this.padding) / 3;
        paddedWidth = width - this.padding - this.padding;
        iconDimensions = paddedWidth / 4;

        // Params of width by width make the cell square.
        layout.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(width, width));
        layout.setPadding(this.padding, this.padding, this.padding, this.padding);

        setImageDimensions(paddedWidth, paddedWidth, iconDimensions);

    }

    public void recycle() {

    }

    /**
     * Sets the image to paddedWidth by paddedHeight and each badge to iconDimensions, except
     * checkBackground, which covers the whole image. The badge params are changed in place; this
     * runs from the constructor, before the layout is attached to a parent.
     */
    private void setImageDimensions(final int paddedWidth, final int paddedHeight, final int iconDimensions) {
        image.setLayoutParams(LayoutHelper.paramsR(paddedWidth, paddedHeight));

        RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) expandBackground.getLayoutParams();
        tempParams.width = iconDimensions;
        tempParams.height = iconDimensions;

        tempParams = (RelativeLayout.LayoutParams) iconExpand.getLayoutParams();
        tempParams.width = iconDimensions;
        tempParams.height = iconDimensions;

        tempParams = (RelativeLayout.LayoutParams) videoBackground.getLayoutParams();
        tempParams.width = iconDimensions;
        tempParams.height = iconDimensions;

        tempParams = (RelativeLayout.LayoutParams) iconVideo.getLayoutParams();
        tempParams.width = iconDimensions;
        tempParams.height = iconDimensions;

        tempParams = (RelativeLayout.LayoutParams) checkBackground.getLayoutParams();
        tempParams.width = paddedWidth;
        tempParams.height = paddedHeight;

        tempParams = (RelativeLayout.LayoutParams) iconCheck.getLayoutParams();
        tempParams.width = iconDimensions;
        tempParams.height = iconDimensions;

        tempParams = (RelativeLayout.LayoutParams) gifBackground.getLayoutParams();
        tempParams.width = iconDimensions;
        tempParams.height = iconDimensions;
    }

    public void setData(MediaFileWrapper toSet, int position) {
        // Cleared first, so a poll treats this view as busy until the branch below decides.
        bindingFinished.set(false);
        item = toSet;
        this.position = position;

        // Hides every badge, then shows the ones for the new item.
        preImageSet();
        setSelection();

        // Only a non-corrupt file that has a preview file is loaded. Otherwise the image is inset
        // horizontally by iconDimensions and the binding counts as finished at once.
        if (!item.mediaFile.isCorrupt() && item.mediaFile.getPreviewFile() != null) {
            image.setPadding(0, 0, 0, 0);
            image.setData(item.mediaFile.getPreviewFile());
        } else {
            image.setPadding(iconDimensions, 0, iconDimensions, 0);
            bindingFinished.set(true);
        }
        // The expand badge stays hidden after every bind.
        expandBackground.setVisibility(View.GONE);
        iconExpand.setVisibility(View.GONE);
    }

    public boolean isBindingFinished() {
        return bindingFinished.get();
    }

    /**
     * Marks the view busy before the adapter's UI task calls setData.
     */
    public void scheduleBinding() {
        bindingFinished.set(false);
    }

    public void preImageSet() {
        expandBackground.setVisibility(View.GONE);
        iconExpand.setVisibility(View.GONE);
        videoBackground.setVisibility(View.GONE);
        iconVideo.setVisibility(View.GONE);
        checkBackground.setVisibility(View.GONE);
        iconCheck.setVisibility(View.GONE);
        gifBackground.setVisibility(View.GONE);
        iconGif.setVisibility(View.GONE);
    }

    public void setSelection() {
        // A corrupt file shows no badge at all. This relies on preImageSet having hidden every
        // badge beforehand, as both callers do.
        if (!item.mediaFile.isCorrupt()) {
            // A selected item gets the full-size check overlay and the check icon, plus the video
            // or GIF icon without its own background.
            if (item.isSelected.get()) {
                checkBackground.setVisibility(View.VISIBLE);
                iconCheck.setVisibility(View.VISIBLE);
                if (!item.mediaFile.type.IS_IMAGE) {
                    iconVideo.setVisibility(View.VISIBLE);
                } else {
                    // Any image type that isJPeg rejects gets the iconGif badge; JPEGs get none.
                    if (!MediaType.isJPeg(item.mediaFile.type)) {
                        iconGif.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // An unselected item shows its type badge together with that badge's background.
                if (!item.mediaFile.type.IS_IMAGE) {
                    videoBackground.setVisibility(View.VISIBLE);
                    iconVideo.setVisibility(View.VISIBLE);
                } else {
                    if (!MediaType.isJPeg(item.mediaFile.type)) {
                        gifBackground.setVisibility(View.VISIBLE);
                        iconGif.setVisibility(View.VISIBLE);
                    }
                }

                expandBackground.setVisibility(View.GONE);
            }

            iconExpand.setVisibility(View.GONE);
        }
    }
}

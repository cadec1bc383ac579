/*
 * One sidebar entry that shows a square thumbnail and a single-line label, either for a bucket or,
 * when the bucket is null, for all photos. Clicks report SHOW_ALL or SHOW_BUCKET to the listener,
 * decided by the isAllPhotos flag. setSelected shows the highlight by switching the background
 * between selectedColor and transparent.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.File.Media.BucketV2;
import com.galtatec.Library.File.Media.MediaFileV2;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import com.galtatec.PhotoApp.Common.IO.File.PhotoDirectoryManager;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.AsyncImageView;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryAction;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.galtatec.PhotoApp.R;

public class GallerySidebarRow extends LinearLayout {
    /**
     * Public so the sidebar can compare bucket ids when moving the highlight; it is null for the
     * all-photos row.
     */
    public final BucketV2 bucket;

    private final AsyncImageView imgBucket;
    private final TextView lblBucket;

    private final int selectedColor;
    private boolean isSelected, isAllPhotos = false;

    private final GalleryActionListener listener;

    public GallerySidebarRow(Context context, final BucketV2 bucket,
                             final GalleryActionListener listener, final PhotoDimensions dim, final int selectedColor){
        this(context, null, 0, bucket, listener, dim, selectedColor);
    }

    public GallerySidebarRow(Context context, AttributeSet attrs, int defStyleAttr,
                             final BucketV2 b, final GalleryActionListener listen,
                             final PhotoDimensions dim, final int selectedColor) {
        super(context, attrs, defStyleAttr);

        this.listener = listen;
        this.bucket = b;

        imgBucket = new AsyncImageView(context);
        lblBucket = new TextView(context);

        super.setOrientation(LinearLayout.HORIZONTAL);
        super.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        imgBucket.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.selectedColor = selectedColor;

        // Without a listener no click handler is installed, so clicks do nothing.
        if(listener != null)
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAllPhotos is read at click time, so a setAllPhotos call made after
                    // construction still decides the action; the all-photos row sends a null
                    // bucket.
                    GallerySidebarRow.this.listener.onGalleryAction((isAllPhotos) ? GalleryAction.SHOW_ALL : GalleryAction.SHOW_BUCKET, bucket);
                }
            });

        super.addView(imgBucket);
        super.addView(lblBucket);

        if (!isInEditMode()) {
            super.setPadding(0, dim.size(5), 0, dim.size(5));
            lblBucket.setTypeface(Font.LIGHT.get(context));
            lblBucket.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(16));
            lblBucket.setTextColor(Color.WHITE);
            lblBucket.setSingleLine(true);
            lblBucket.setEllipsize(TextUtils.TruncateAt.END);

            imgBucket.setLayoutParams(paramsL(dim.size(34), dim.size(34), dim.size(8), 0, dim.size(12), 0));
            imgBucket.setLoadingSpinnerEnabled(false);

            // A bucket without a display file keeps its label but gets no thumbnail.
            if(bucket != null) {
                lblBucket.setText(bucket.getDisplayName());
                if (bucket.getDisplayFile() != null) {
                    imgBucket.setData(bucket.getDisplayFile().getPreviewFile());
                }
            }else{
                lblBucket.setText(context.getResources().getString(R.string.GalleryPicker_Film_AllPhotos));
                final MediaFileV2 newest = PhotoDirectoryManager.newestMedia(context, false);
                // If no newest media is found, the all-photos thumbnail stays empty.
                if(newest != null) imgBucket.setData(newest.getPreviewFile());
            }
        }
    }

    public void setAllPhotos(boolean isAllPhotos){
        this.isAllPhotos = isAllPhotos;
    }

    @Override
    public void setSelected(boolean selected){
        isSelected = selected;
        super.setBackgroundColor((isSelected) ? selectedColor : Color.TRANSPARENT);
        super.requestLayout();
    }
}

/*
 * A fixed-width scrolling sidebar that lists media buckets above a collapsible settings section.
 * The constructor builds the settings header and a GallerySettings panel that stays hidden until
 * the header is tapped. setData rebuilds the content: an all-photos row, a divider, one row plus a
 * divider for each bucket, then the settings section. It also refills the settings panel from the
 * stored view properties. setSelected and viewPropertiesUpdated move the highlight between rows,
 * and they rely on allPhotosRow, which exists only after setData has run.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.File.Media.BucketV2;
import static com.galtatec.Library.Utils.LayoutHelper.paramsF;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import static com.galtatec.Library.Utils.LayoutHelper.paramsV;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.GalleryViewProperties;
import com.galtatec.PhotoApp.R;

import java.util.ArrayList;

public class GallerySideBar extends ScrollView {

    private final GalleryActionListener listener;
    private final PhotoDimensions dim;
    private final int width;

    private final LinearLayout llContent;
    private final LinearLayout llBuckets;
    private final LinearLayout llSettings;
    private final LinearLayout llSettingsHeader;
    /**
     * Created once here; setData refills its rows on every call.
     */
    private GallerySettings settings;
    private final Icon iconSettings;
    private final TextView lblSettings;

    private final int selectedColor;
    private final int dividerColor;

    /**
     * Starts false to match the settings panel being GONE at construction.
     */
    private boolean settingsShown = false;
    private GalleryViewProperties viewProperties;
    private GallerySidebarRow allPhotosRow;

    public GallerySideBar(Context context, final GalleryViewProperties viewProperties,
                          final int width, final PhotoDimensions dim, final GalleryActionListener listener) {
        this(context, null, 0, viewProperties, width, dim, listener);
    }

    public GallerySideBar(Context context, AttributeSet attrs, int defStyleAttr,
                          final GalleryViewProperties viewProperties, final int width, final PhotoDimensions dim,
                          final GalleryActionListener listen) {
        super(context, attrs, defStyleAttr);

        this.viewProperties = viewProperties;
        this.width = width;
        this.listener = listen;
        this.dim = dim;
        // The width comes from the caller; the height is -1, so the sidebar fills its parent
        // vertically.
        super.setLayoutParams(paramsF(this.width, -1));

        llContent = new LinearLayout(context);
        llBuckets = new LinearLayout(context);
        llSettings = new LinearLayout(context);
        llSettingsHeader = new LinearLayout(context);
        settings = new GallerySettings(context);

        llContent.setOrientation(LinearLayout.VERTICAL);
        llBuckets.setOrientation(LinearLayout.VERTICAL);
        llSettings.setOrientation(LinearLayout.VERTICAL);
        llSettingsHeader.setOrientation(LinearLayout.HORIZONTAL);
        llContent.setGravity(Gravity.LEFT | Gravity.TOP);
        llBuckets.setGravity(Gravity.LEFT | Gravity.TOP);
        llSettings.setGravity(Gravity.LEFT | Gravity.TOP);
        llSettingsHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        llContent.setLayoutParams(paramsV(-1, -1));
        llBuckets.setLayoutParams(paramsL(-1, -2));
        llSettings.setLayoutParams(paramsL(-1, -2));
        settings.setLayoutParams(paramsL(-1, -2));

        iconSettings = new Icon(context);
        lblSettings = new TextView(context);

        iconSettings.setText(R.string.window_icon_dots_vertical);
        lblSettings.setText(R.string.GalleryPicker_Menu_Settings);

        // The layout editor preview skips resource lookups and sizing and uses plain black and
        // white instead.
        if (!isInEditMode()) {
            selectedColor = context.getResources().getColor(R.color.Dark5);
            dividerColor = context.getResources().getColor(R.color.Dark7);

            iconSettings.setLayoutParams(paramsL(this.dim.size(20), this.dim.size(20)));
            iconSettings.setTextColor(Color.WHITE);

            lblSettings.setTypeface(Font.LIGHT.get(context));
            lblSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dim.size(18));
            lblSettings.setTextColor(Color.WHITE);
            lblSettings.setLayoutParams(paramsL(dim.size(228), -2, dim.size(8), 0, 0, 0));

            llSettingsHeader.setBackgroundColor(selectedColor);
            llSettingsHeader.setLayoutParams(paramsL(-1, this.dim.size(44)));
        } else {
            selectedColor = Color.BLACK;
            dividerColor = Color.WHITE;
        }


        // The label comes first with a fixed dim.size(228) width, so the icon lands to its right.
        llSettingsHeader.addView(lblSettings);
        llSettingsHeader.addView(iconSettings);
        llSettings.addView(llSettingsHeader);
        llSettings.addView(settings);

        // A ScrollView may hold only one direct child, so everything goes into llContent.
        super.addView(llContent);

        settings.setVisibility(View.GONE);
        llSettingsHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsShown = !settingsShown;
                // The icon shows a chevron while the panel is open and vertical dots while it is
                // closed.
                iconSettings.setText(settingsShown ? R.string.window_icon_chevron_down : R.string.window_icon_dots_vertical);
                settings.setVisibility(!settingsShown ? View.GONE : View.VISIBLE);
            }
        });
    }

    private View divider() {
        View toReturn = new View(getContext());
        toReturn.setLayoutParams(paramsL(-1, dim.size(1), dim.size(1), 0, 0, 0));
        toReturn.setBackgroundColor(dividerColor);
        return toReturn;
    }

    public void setData(ArrayList<BucketV2> buckets, BucketV2 selectedBucket) {
        //draw views

        llContent.removeAllViews();
        // A null bucket makes the row the all-photos entry, labelled and previewed from the newest
        // media.
        allPhotosRow = new GallerySidebarRow(getContext(), null, listener, dim, selectedColor);

        allPhotosRow.setAllPhotos(true);
        // The all-photos row starts highlighted no matter which bucket is passed in.
        allPhotosRow.setSelected(true);
        llContent.addView(allPhotosRow);
        llContent.addView(divider());
        // llBuckets and llSettings are reused across calls; llContent.removeAllViews() detaches
        // them first, and without that step re-adding them would fail because a view can have only
        // one parent.
        llContent.addView(llBuckets);
        llContent.addView(llSettings);

        llBuckets.removeAllViews();
        for (BucketV2 s : buckets) {
            final GallerySidebarRow row = new GallerySidebarRow(getContext(), s, listener, dim, selectedColor);
            // Initial selection uses BucketV2.equals, while setSelected matches on BUCKET_ID.
            row.setSelected(s.equals(selectedBucket));
            llBuckets.addView(row);
            llBuckets.addView(divider());
        }

        // Rebuilds the settings rows from the stored properties, which viewPropertiesUpdated may
        // have replaced.
        settings.setData(dim, viewProperties, listener);
    }

    public void viewPropertiesUpdated(GalleryViewProperties viewProperties) {
        this.viewProperties = viewProperties;
        // The stored reference is replaced so later setData calls use the new properties, and the
        // highlight follows the current bucket.
        setSelected(this.viewProperties.getCurrentBucket());
    }

    public void setSelected(BucketV2 bucket) {
        // A null bucket stands for "all photos": only that row is highlighted and every bucket row
        // is cleared.
        if (bucket == null) {
            allPhotosRow.setSelected(true);
            for (int i = 0; i < llBuckets.getChildCount(); i++) {
                final View tempView = llBuckets.getChildAt(i);
                // Divider views sit between the rows in llBuckets, so only sidebar rows are
                // touched.
                if (tempView instanceof GallerySidebarRow)
                    ((GallerySidebarRow) tempView).setSelected(false);
            }
        } else {
            allPhotosRow.setSelected(false);
            for (int i = 0; i < llBuckets.getChildCount(); i++) {
                final View tempView = llBuckets.getChildAt(i);
                if (tempView instanceof GallerySidebarRow) {
                    final GallerySidebarRow row = (GallerySidebarRow) tempView;
                    // Highlights every row whose bucket id matches and clears the rest.
                    row.setSelected(row.bucket.BUCKET_ID == bucket.BUCKET_ID);
                }
            }
        }
    }

    public void onClose() {
        // Returns the scroll position to the top, so the next opening starts at the all-photos
        // row.
        super.scrollTo(0, 0);
    }
}

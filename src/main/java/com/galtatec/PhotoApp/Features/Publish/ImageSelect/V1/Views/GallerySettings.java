/*
 * Builds the options panel that sits inside the gallery sidebar, rebuilding all of its rows each
 * time setData runs. It always adds a newest/oldest sort pair, a refresh row and toggles for
 * directory filtering and broken images; the image/video filter rows are added only when videos
 * are enabled. Each checkbox row click flips its checkbox, writes the new value into the shared
 * GalleryViewProperties object, then notifies the listener. Sort and media-type changes send
 * VIEW_PROPERTIES_UPDATED_QUIET with the properties. The refresh row and the directory and
 * broken-image toggles send REFRESH with null. Groups are separated by one-unit divider views in
 * dividerColor.
 */
package com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.File.Media.MediaCollection;
import static com.galtatec.Library.Utils.LayoutHelper.paramsL;
import com.galtatec.PhotoApp.Common.Styling.Font;
import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.RoundedCheckBoxIcon;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryAction;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Helpers.GalleryActionListener;
import com.galtatec.PhotoApp.Features.Publish.ImageSelect.V1.Models.GalleryViewProperties;
import com.galtatec.PhotoApp.R;

public class GallerySettings extends LinearLayout {
    /**
     * Final and assigned in both constructor branches; divider() reads it for every separator
     * line.
     */
    private final int dividerColor;
    private int backgroundColor;
    private int selectedColor;

    public GallerySettings(Context context) {
        this(context, null, 0);
    }

    public GallerySettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        super.setOrientation(LinearLayout.VERTICAL);
        super.setGravity(Gravity.LEFT | Gravity.TOP);

        // In the layout editor preview no app colours are read: dividers fall back to white, and
        // the other two colours keep their default of 0.
        if (!isInEditMode()) {
            dividerColor = context.getResources().getColor(R.color.Dark7);
            backgroundColor = context.getResources().getColor(R.color.Dark4);
            selectedColor = context.getResources().getColor(R.color.AppColor);
        } else {
            dividerColor = Color.WHITE;
        }
    }

    public void setData(final PhotoDimensions dim,
                        final GalleryViewProperties viewProperties,
                        final GalleryActionListener listener){
        // Clears earlier rows first, so a repeated call rebuilds the panel instead of appending
        // duplicate rows.
        super.removeAllViews();
        // Leaves dim.size(70) of empty space under the last row.
        super.setPadding(0, 0, 0, dim.size(70));

        final SettingsRow showNewest = new SettingsRow(getContext(), dim);
        final SettingsRow showOldest = new SettingsRow(getContext(), dim);

        showNewest.lbl.setText(R.string.GallerySettings_Sort_ShowNewest);
        showOldest.lbl.setText(R.string.GallerySettings_Sort_ShowOldest);
        ((LinearLayout.LayoutParams)showNewest.layout.getLayoutParams()).topMargin = dim.size(11);
        ((LinearLayout.LayoutParams)showOldest.layout.getLayoutParams()).bottomMargin = dim.size(11);

        // Shared by both sort rows. Flipping both checkboxes keeps exactly one selected, as long
        // as they start opposite, which the switch below ensures. A tap on either row swaps the
        // order, even a tap on the row that is already selected.
        final OnClickListener sortOrderClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewest.checkBox.toggleSelected();
                showOldest.checkBox.toggleSelected();
                // The newest checkbox alone decides the order: selected gives DATE_DESCENDING,
                // unselected gives DATE_ASCENDING.
                viewProperties.setSortOrder(showNewest.checkBox.isSelected() ? MediaCollection.SortOrder.DATE_DESCENDING : MediaCollection.SortOrder.DATE_ASCENDING);
                listener.onGalleryAction(GalleryAction.VIEW_PROPERTIES_UPDATED_QUIET, viewProperties);
            }
        };

        // Any order other than DATE_ASCENDING, including values added later, is shown as "newest
        // first".
        switch(viewProperties.getSortOrder()){
            case DATE_ASCENDING:
                showNewest.checkBox.setSelected(false);
                showOldest.checkBox.setSelected(true);
                break;
            case DATE_DESCENDING:
            default:
                showNewest.checkBox.setSelected(true);
                showOldest.checkBox.setSelected(false);
                break;
        }

        showNewest.layout.setOnClickListener(sortOrderClick);
        showOldest.layout.setOnClickListener(sortOrderClick);

        super.addView(showNewest.layout);
        super.addView(showOldest.layout);
        super.addView(divider(dim));

        // Without video support these rows are not built, and the showImages/showVideos properties
        // are neither shown nor changed here.
        if(viewProperties.isVideosEnabled()) {
            final SettingsRow showImages = new SettingsRow(getContext(), dim);
            final SettingsRow showVideos = new SettingsRow(getContext(), dim);

            showImages.lbl.setText(R.string.GallerySettings_Filter_Images);
            showVideos.lbl.setText(R.string.GallerySettings_Filter_Videos);
            ((LinearLayout.LayoutParams)showImages.layout.getLayoutParams()).topMargin = dim.size(11);
            ((LinearLayout.LayoutParams)showVideos.layout.getLayoutParams()).bottomMargin = dim.size(11);

            // Seeded from the current properties, so each rebuild reflects the stored filter
            // state.
            showImages.checkBox.setSelected(viewProperties.isShowImages());
            showVideos.checkBox.setSelected(viewProperties.isShowVideos());

            showImages.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImages.checkBox.toggleSelected();
                    // The image and video toggles are independent of each other; nothing here
                    // stops both from being switched off.
                    viewProperties.setShowImages(showImages.checkBox.isSelected());
                    listener.onGalleryAction(GalleryAction.VIEW_PROPERTIES_UPDATED_QUIET, viewProperties);
                }
            });

            showVideos.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideos.checkBox.toggleSelected();
                    viewProperties.setShowVideos(showVideos.checkBox.isSelected());
                    listener.onGalleryAction(GalleryAction.VIEW_PROPERTIES_UPDATED_QUIET, viewProperties);
                }
            });

            super.addView(showImages.layout);
            super.addView(showVideos.layout);
            super.addView(divider(dim));
        }

        // Built by hand instead of as a SettingsRow because it shows an icon rather than a
        // checkbox and is taller (54 units against 38).
        final LinearLayout llRefresh = new LinearLayout(getContext());
        llRefresh.setOrientation(LinearLayout.HORIZONTAL);
        llRefresh.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        llRefresh.setLayoutParams(paramsL(-1, dim.size(54)));

        final Icon iconRefresh = new Icon(getContext());
        iconRefresh.setLayoutParams(paramsL(dim.size(28), dim.size(28), dim.size(13), 0, dim.size(13), 0));
        iconRefresh.setText(R.string.window_icon_refresh);
        iconRefresh.setTextColor(Color.WHITE);

        final TextView lblRefresh = new TextView(getContext());
        lblRefresh.setText(R.string.GallerySettings_Refresh);
        lblRefresh.setTextColor(Color.WHITE);
        lblRefresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(16));
        lblRefresh.setTypeface(Font.LIGHT.get(getContext()));

        llRefresh.addView(iconRefresh);
        llRefresh.addView(lblRefresh);
        llRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain refresh request, so it passes no properties object.
                listener.onGalleryAction(GalleryAction.REFRESH, null);
            }
        });

        super.addView(llRefresh);
        super.addView(divider(dim));

        // Not declared final but captured by the click listener below, so it must stay effectively
        // final.
        SettingsRow filterDirectories = new SettingsRow(getContext(), dim);
        ((LinearLayout.LayoutParams)filterDirectories.layout.getLayoutParams()).topMargin = dim.size(11);
        filterDirectories.lbl.setText(R.string.GallerySettings_ShowDirectories);
        filterDirectories.checkBox.setSelected(viewProperties.isFilterDirectories());
        filterDirectories.layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDirectories.checkBox.toggleSelected();
                viewProperties.setFilterDirectories(filterDirectories.checkBox.isSelected());
                // After storing the new value, this sends REFRESH rather than the quiet update
                // that the sort and media-type rows use.
                listener.onGalleryAction(GalleryAction.REFRESH, null);
            }
        });
        super.addView(filterDirectories.layout);

        SettingsRow showCorrupted = new SettingsRow(getContext(), dim);
        ((LinearLayout.LayoutParams)showCorrupted.layout.getLayoutParams()).topMargin = dim.size(11);
        showCorrupted.lbl.setText(R.string.GallerySettings_ShowBrokenImages);
        showCorrupted.checkBox.setSelected(viewProperties.isShowCorrupted());
        showCorrupted.layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCorrupted.checkBox.toggleSelected();
                viewProperties.setShowCorrupted(showCorrupted.checkBox.isSelected());
                // Follows the same pattern as the directory toggle: update the property, then
                // request a full refresh.
                listener.onGalleryAction(GalleryAction.REFRESH, null);
            }
        });
        super.addView(showCorrupted.layout);
    }

    /**
     * Width -1 is Android's MATCH_PARENT value, so each divider spans the panel and is dim.size(1)
     * tall.
     */
    private View divider(final PhotoDimensions dim){
        final View toReturn = new View(getContext());
        toReturn.setLayoutParams(paramsL(-1, dim.size(1), dim.size(1), 0, 0, 0));
        toReturn.setBackgroundColor(dividerColor);
        return toReturn;
    }

    /**
     * Groups a horizontal row with a 16-unit checkbox and a label. The caller sets the label text,
     * the checkbox state and the click listener on layout, and adds layout to a parent itself.
     */
    class SettingsRow{
        final LinearLayout layout;
        final RoundedCheckBoxIcon checkBox;
        final TextView lbl;

        SettingsRow(final Context context, final PhotoDimensions dim){
            layout = new LinearLayout(context);
            checkBox = new RoundedCheckBoxIcon(context);
            checkBox.init(Color.WHITE, Color.BLACK, dim.sizePrecise(4), dim.sizePrecise(3), dim.size(1), R.string.window_icon_check_mark);
            lbl = new TextView(context);

            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(paramsL(-1, dim.size(38)));

            checkBox.setLayoutParams(paramsL(
                    dim.size(16),
                    dim.size(16),
                    dim.size(19),
                    0,
                    dim.size(19),
                    0));

            // Sizes are pixel values already scaled through dim, which is why COMPLEX_UNIT_PX is
            // used instead of sp.
            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim.size(16));
            lbl.setTextColor(Color.WHITE);
            lbl.setTypeface(Font.LIGHT.get(context));

            layout.addView(checkBox);
            layout.addView(lbl);
        }
    }
}

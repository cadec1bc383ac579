/*
 * Builds the header shown above the album feed: a cover image under a dimming overlay, the title,
 * an access-code line and an info label, over a row of create-event and invite buttons.
 * FeedHeaderViewHolder only casts its item view to FeedHeaderView and forwards setData, recycle
 * and overlay alpha to it. ViewDimensions computes sizes and layout params once from a ToolKit,
 * and FeedHeaderView reads them while building its view tree in its constructor. Taps become
 * AlbumAction calls on an AlbumActionListener, and the Event from the last setData decides the
 * invite label, the invite action and the event passed with the info action.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders;

import android.graphics.Color;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.Library.Views.MinLineSpacingTextView;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.Common.Views.SimpleSquareAsyncImageView;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumAction;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumActionListener;
import com.galtatec.PhotoApp.Features.Album.V1.Main.AlbumViewMode;

import java.io.File;

/**
 * Main feed header at the top of the album (cover, title and the create event / invite buttons)
 */
public class FeedHeaderViewHolder extends AbstractAlbumViewHolder {

    /**
     * The item view must be a FeedHeaderView, because every forwarding method below casts itemView
     * to that type and would throw ClassCastException otherwise.
     */
    protected FeedHeaderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Passing null clears the header through FeedHeaderView.recycle rather than leaving old text
     * on screen.
     */
    public void setData(Event data) {
        ((FeedHeaderView)itemView).setData(data);
    }

    /*  Recycle                                                                                   */
    @Override
    public void recycle() {
        ((FeedHeaderView)itemView).recycle();
    }

    /**
     * Replaces the 0.2 alpha set in the FeedHeaderView constructor; for example 0 shows the cover
     * undimmed and 1 hides it under solid black.
     */
    public void setOverlayAlpha(float alpha) {
        ((FeedHeaderView)itemView).setOverlayAlpha(alpha);
    }

    /**
     * Builds its whole subview tree in the constructor and afterwards only updates text, images,
     * alpha and the view-mode glyph, so one instance can be rebound to many events.
     */
    public static class FeedHeaderView extends LinearLayout {

        /**
         * Holds the sizes and layout params this view was built with; several params objects in it
         * are shared by more than one subview.
         */
        final ViewDimensions dimensions;

        /*  Subviews                                                                              */
        protected final FrameLayout flTop;
        protected final SimpleSquareAsyncImageView imgCover;
        protected final TextView lblAlbumInfo;
        protected final View viewOverlay;
        protected final MinLineSpacingTextView lblTitle;
        public final TextView lblCreatedBy;

        // bottom buttons
        public final LinearLayout llBottom;
        public final FrameLayout flCreateEvent;
        public final TextView lblCreateEvent;
        public final FrameLayout flInvite;
        public final TextView lblInvite;
        public final FrameLayout flViewMode;
        public final Icon iconViewMode;
        public final String createdByText;

        /**
         * These two resource ids are the glyphs applyViewMode chooses between for iconViewMode.
         */
        public final int resViewModeFull = 2131165436;
        public final int resViewModeThumbs = 2131165438;

        /*  Event Data                                                                            */
        public Event event;
        /**
         * Starts as FEED_FULL, so the applyViewMode call in the constructor shows resViewModeFull
         * until setViewMode is called.
         */
        public AlbumViewMode viewMode = AlbumViewMode.FEED_FULL;

        LinearLayout llCreatedBy;
        Icon ionCreatedBy;

        public FeedHeaderView(final ToolKit toolKit,
                              final ViewDimensions dimensions,
                              final AlbumActionListener albumActionListener) {
            // Needs toolKit.context, so the ToolKit must already hold a context when the header is
            // built.
            super(toolKit.context);
            super.setOrientation(VERTICAL);
            this.dimensions = dimensions;
            this.flTop = toolKit.newFrameLayout();
            this.imgCover = new SimpleSquareAsyncImageView(toolKit);
            this.lblAlbumInfo = toolKit.newTextView();
            this.viewOverlay = toolKit.newView();
            // The title view takes its size from dimensions.textSizeTitle together with the screen
            // density, unlike the other labels that get a pixel text size afterwards.
            this.lblTitle = new MinLineSpacingTextView(toolKit.context, dimensions.textSizeTitle, toolKit.dim.density);
            this.lblCreatedBy = toolKit.newTextView();
            this.llBottom = toolKit.newLinearLayout();
            this.flCreateEvent = toolKit.newFrameLayout();
            this.lblCreateEvent = toolKit.newTextView();
            this.flInvite = toolKit.newFrameLayout();
            this.lblInvite = toolKit.newTextView();
            this.flViewMode = toolKit.newFrameLayout();
            this.iconViewMode = toolKit.newIcon();
            this.createdByText = toolKit.getString(2131165242);

            // structure as follows:
            //   flTop
            //     - imgCover
            //     - viewOverlay
            //     - lblTitle
            //     - llCreatedBy
            //         - ionCreatedBy
            //         - lblCreatedBy
            //     - lblAlbumInfo
            llCreatedBy = toolKit.newLinearLayout();
            ionCreatedBy = toolKit.newIcon();

            llCreatedBy.setOrientation(LinearLayout.HORIZONTAL);
            llCreatedBy.setGravity(Gravity.CENTER);
            // Places the created-by row at the bottom centre of flTop, lifted by 5 units of bottom
            // padding.
            llCreatedBy.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            llCreatedBy.setPadding(0, 0, 0, toolKit.size(5f));

            ionCreatedBy.setLayoutParams(LayoutHelper.paramsL(toolKit.size(24f), toolKit.size(24f)));
            ionCreatedBy.setText(2131165454);
            ionCreatedBy.setTextColor(Color.WHITE);

            llCreatedBy.addView(ionCreatedBy);
            llCreatedBy.addView(lblCreatedBy);

            setOrientation(VERTICAL);

            flTop.setLayoutParams(dimensions.paramsFlTop);

            imgCover.setLayoutParams(dimensions.paramsImgCover);
            imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The overlay reuses the cover's params so it spans exactly the same area as the
            // image.
            viewOverlay.setLayoutParams(dimensions.paramsImgCover);
            viewOverlay.setBackgroundColor(Color.BLACK);
            // Black at 0.2 alpha darkens the cover so the white labels drawn over it stay
            // readable.
            viewOverlay.setAlpha(1f / 5f);

            lblTitle.setLayoutParams(dimensions.paramsText);
            lblTitle.setTextColor(Color.WHITE);
            lblTitle.setGravity(Gravity.CENTER);
            lblTitle.setTypeface(toolKit.fontLight());
            lblTitle.setPadding(toolKit.size(8f), 0, toolKit.size(8f), 0);
            // The same placeholder string is put back by recycle.
            lblTitle.setText(2131165254);

            lblAlbumInfo.setLayoutParams(dimensions.paramsLblInfo);
            lblAlbumInfo.setTextColor(Color.WHITE);
            lblAlbumInfo.setGravity(Gravity.CENTER);
            lblAlbumInfo.setTypeface(toolKit.fontLight());
            lblAlbumInfo.setText("Album Info");
            lblAlbumInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16f));

            lblCreatedBy.setLayoutParams(dimensions.paramsCreatedBy);
            lblCreatedBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeCreatedBy);
            lblCreatedBy.setTextColor(Color.WHITE);
            lblCreatedBy.setGravity(Gravity.CENTER);
            lblCreatedBy.setPadding(toolKit.size(6f), 0, 0, 0);
            lblCreatedBy.setTypeface(toolKit.fontRegular());



            llBottom.setLayoutParams(dimensions.paramsLlBottom);
            llBottom.setOrientation(HORIZONTAL);
            llBottom.setGravity(Gravity.CENTER);

            flCreateEvent.setLayoutParams(dimensions.paramsFlEventInfo);
            flCreateEvent.setBackgroundColor(Color.parseColor("#FF2FADC1"));
            lblCreateEvent.setLayoutParams(dimensions.paramsText);
            lblCreateEvent.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeButtons);
            lblCreateEvent.setTextColor(Color.WHITE);
            lblCreateEvent.setGravity(Gravity.CENTER);
            lblCreateEvent.setTypeface(toolKit.fontMedium());
            lblCreateEvent.setText(2131165241);

            flInvite.setLayoutParams(dimensions.paramsFlInvite);
            flInvite.setBackgroundColor(Color.parseColor("#FFD82478"));
            lblInvite.setLayoutParams(dimensions.paramsText);
            lblInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.textSizeButtons);
            lblInvite.setTextColor(Color.WHITE);
            lblInvite.setGravity(Gravity.CENTER);
            lblInvite.setTypeface(toolKit.fontMedium());

            flViewMode.setLayoutParams(dimensions.paramsFlViewMode);
            flViewMode.setBackgroundColor(toolKit.getColor(2131296261));
            iconViewMode.setLayoutParams(dimensions.paramsIconViewMode);
            iconViewMode.setTextColor(Color.WHITE);
            iconViewMode.setGravity(Gravity.CENTER);
            iconViewMode.setVisibility(GONE);

            // FrameLayout draws children in the order they are added, so the overlay sits above
            // the cover and the labels above the overlay.
            flTop.addView(imgCover);
            flTop.addView(viewOverlay);
            flTop.addView(lblTitle);
            flTop.addView(llCreatedBy);
            flTop.addView(lblAlbumInfo);

            flCreateEvent.addView(lblCreateEvent);
            flInvite.addView(lblInvite);
            flViewMode.addView(iconViewMode);

            // The bottom row shows the create-event and invite buttons side by side, centred by
            // llBottom's gravity.
            llBottom.addView(flCreateEvent);
            llBottom.addView(flInvite);

            addView(flTop);
            addView(llBottom);

            // Sets the view-mode glyph once for the default mode.
            applyViewMode();

            if (albumActionListener != null) {
                // The invite branch ignores taps while there is no event, that is after recycle
                // or before the first setData.
                final View.OnClickListener ON_CLICK = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Views are matched by reference, so one listener instance serves every
                        // view it is attached to.
                        if (v == flCreateEvent) {
                            albumActionListener.onAction(AlbumAction.G0_TO_CREATE_EVENT, null);
                        } else if (v == flInvite) {
                            // users who may not invite are sent to the guest list instead
                            if (event != null)
                                albumActionListener.onAction((event.isAdmin() || event.isGuestCanInvite() ) ? AlbumAction.GO_TO_INVITE : AlbumAction.SIDEBAR_GO_TO_GUEST_LIST, null);
                        } else if (v == flViewMode) {
                            albumActionListener.onAction(AlbumAction.PERFORM_TOGGLE_VIEW_MODE, null);
                        } else if (v == flTop || v == lblAlbumInfo) {
                            // Hands over the current event, which is null if the header is tapped
                            // before setData or after recycle.
                            albumActionListener.onAction(AlbumAction.SHOW_EVENT_INFO, event);
                        }
                    }
                };

                // Tapping the cover area or the info label both lead to SHOW_EVENT_INFO.
                flTop.setOnClickListener(ON_CLICK);
                lblAlbumInfo.setOnClickListener(ON_CLICK);
                flCreateEvent.setOnClickListener(ON_CLICK);
                flInvite.setOnClickListener(ON_CLICK);
            }
        }

        /*  View Mode                                                                             */
        public void setViewMode(final AlbumViewMode viewMode) {
            // Stores the mode before applying it, because applyViewMode reads the field rather
            // than taking an argument.
            this.viewMode = viewMode;
            applyViewMode();
        }

        protected void applyViewMode() {
            // Any mode other than FEED_FULL, null included, shows the resViewModeThumbs glyph.
            iconViewMode.setText(this.viewMode == AlbumViewMode.FEED_FULL ? resViewModeFull : resViewModeThumbs);
        }

        protected void setOverlayAlpha(float alpha) {
            viewOverlay.setAlpha(alpha);
        }

        /*  Data                                                                                  */
        public void setData(Event data) {
            // The field is set before the null check, so a null call still leaves event null after
            // recycle runs.
            this.event = data;
            if (event == null) {
                recycle();
            }
            else {
                // Profile Pic
                if (this.event.isProfilePicDirty() && StringUtil.isGoodString(this.event.getLocalProfilePicPath())) {
                    final File file = new File(this.event.getLocalProfilePicPath());
                    if (file.exists())
                        imgCover.setDataNoCache(file);
                    else
                        imgCover.setData(this.event.getProfilePic());
                }
                else
                    imgCover.setData(this.event.getProfilePic());

                // Album Title
                if (StringUtil.isGoodString(this.event.getTitle()))
                    this.lblTitle.setSpannedText(this.event.getTitle());
                else
                    this.lblTitle.setText("");

                // The access code is shown on the created-by line, and an empty string is used
                // when it fails isGoodString.
                this.lblCreatedBy.setText(StringUtil.isGoodString(event.getAccessCode()) ? event.getAccessCode() : "");
                // Uses the same admin-or-guest-can-invite test as the click handler, so the button
                // label matches the action a tap sends.
                lblInvite.setText((this.event.isAdmin() || this.event.isGuestCanInvite() ) ? 2131165246 : 2131165244);
                // Puts back the label text that recycle empties.
                lblAlbumInfo.setText("Album Info");
            }
        }
    
        /*  Recycle                                                                               */
        public void recycle() {
            // Clearing the event makes the invite button ignore taps and the info action send
            // null; the cover image and view mode are left as they are until the next setData.
            this.event = null;

            this.lblTitle.setText(2131165254);
            this.lblCreatedBy.setText("");
            this.lblAlbumInfo.setText("");
        }
    }

    public static class ViewDimensions {

        /**
         * Full span makes the header stretch across every column of the staggered grid instead of
         * sitting in one column.
         */
        public final StaggeredGridLayoutManager.LayoutParams paramsMain;
        public final LinearLayout.LayoutParams paramsFlTop;
        public final FrameLayout.LayoutParams paramsImgCover;
        public final FrameLayout.LayoutParams paramsText;
        public final LinearLayout.LayoutParams paramsCreatedBy;
        public final LinearLayout.LayoutParams paramsLlBottom;
        public final FrameLayout.LayoutParams paramsLblInfo;
        public final LinearLayout.LayoutParams paramsFlEventInfo;
        public final LinearLayout.LayoutParams paramsFlInvite;
        public final LinearLayout.LayoutParams paramsFlViewMode;
        public final FrameLayout.LayoutParams paramsIconViewMode;

        public final int textSizeTitle;
        public final int textSizeTitleSpacing;
        public final int textSizeCreatedBy;
        public final int textSizeButtons;

        public ViewDimensions(final ToolKit toolKit) {
            paramsMain = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsMain.setFullSpan(true);

            // The top area is the full screen width by 180 units scaled through toolKit.size, and
            // the cover below uses the same size.
            paramsFlTop = LayoutHelper.paramsL(toolKit.dim.width, toolKit.size(180f));
            paramsImgCover = LayoutHelper.paramsF(toolKit.dim.width, toolKit.size(180f));
            // A single params object is assigned to the title and both button labels, so changing
            // it changes the layout of all three.
            paramsText = LayoutHelper.paramsFWrapWrap();
            paramsText.gravity = Gravity.CENTER;
            paramsCreatedBy = LayoutHelper.paramsLWrapWrap();
            paramsLlBottom = LayoutHelper.paramsL(toolKit.dim.width, toolKit.size(50f));
            paramsLblInfo = LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, toolKit.size(5f), toolKit.size(5f), 0, Gravity.TOP | Gravity.RIGHT);
            // Both buttons are 171 units wide and 38 high with a 6-unit gap, so the row needs 171
            // + 6 + 171 = 348 units; the view-mode button is a 38-unit square.
            final int buttonsHeight = toolKit.size(38f), eventWidth = toolKit.size(171f), viewModeWidth = buttonsHeight, inviteMarginLeft = toolKit.size(6f), inviteWidth = eventWidth;
            final int iconDim = toolKit.size(24f);
            paramsFlEventInfo = LayoutHelper.paramsL(eventWidth, buttonsHeight, 0, 0, 0, 0);
            paramsFlInvite = LayoutHelper.paramsL(inviteWidth, buttonsHeight, inviteMarginLeft, 0, 0, 0);
            paramsFlViewMode = LayoutHelper.paramsL(viewModeWidth, buttonsHeight);
            paramsIconViewMode = LayoutHelper.paramsF(iconDim, iconDim, Gravity.CENTER);

            textSizeTitle = toolKit.size(40f);
            // Converts the title size back by the density and adds one, for example 120 px at
            // density 3.0 gives 120 / 3 = 40, then 41.
            textSizeTitleSpacing = ((int)(textSizeTitle / toolKit.dim.density))+1;
            textSizeCreatedBy = toolKit.size(15f);
            textSizeButtons = toolKit.size(16f);
            // Logs the computed title sizes and the density values used to derive them.
            Log.v("Photo.Debug.TrackError", "textSizeTitle: " + textSizeTitle);
            Log.v("Photo.Debug.TrackError", "textSizeTitleSpacing: " + textSizeTitleSpacing);
            Log.v("Photo.Debug.TrackError", "density: " + toolKit.dim.density);
            Log.v("Photo.Debug.TrackError", "densityDpi: " + toolKit.dim.densityDpi);
            Log.v("Photo.Debug.TrackError", "scaledDensity: " + toolKit.dim.scaledDensity);

        }
    }
}

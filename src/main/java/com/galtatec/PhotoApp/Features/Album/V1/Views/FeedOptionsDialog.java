/*
 * Builds a bottom-anchored options sheet for one album item: a fixed header row, a scrollable list
 * of share, save and delete-or-flag rows, and an empty spacer row at the end. A caller passes the
 * item in with setData and then calls show. show does nothing while no item is set, and each
 * onStart clears the list and rebuilds it based on the item's type. Each row is a MediaOptionView
 * that knows its own pixel height, so the rebuild adds those heights to size the scroll area,
 * capped so the header and list fit in three quarters of the screen height. Tapping a row sends
 * its action and payload to the MediaOptionsListener.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Util.DeviceUtil;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaPhotoViewHolder;
import com.galtatec.PhotoApp.Features.Album.V1.Main.ViewHolders.MediaVideoViewHolder;

public class FeedOptionsDialog extends SafeDialog {

    protected final ToolKit toolKit;
    protected final Event event;
    protected final String currentUser;
    protected final MediaOptionsListener mediaOptionsListener;

    protected LinearLayout llMain;
    protected LinearLayout llOptions;
    protected ScrollView scrollOptions;
    /**
     * The item the sheet is built for, as an Object. Only MediaPhotoView and MediaVideoView
     * instances produce rows; any other type leaves the list empty.
     */
    protected Object data;

    /**
     * A scaled 40-unit height. It sizes the footer spacer and is also the scroll area's starting
     * height until determineOptions replaces it.
     */
    protected final int bottomPadding;

    /**
     * Header and footer are built once and reused on every rebuild, so they must be detached
     * before being added again.
     */
    protected final MediaOptionView header;
    protected final MediaOptionView footer;

    public FeedOptionsDialog(final ToolKit toolKit, final MediaOptionsListener mediaOptionsListener, final Event event, final String currentUser) {
        super(toolKit.context);
        this.toolKit = toolKit;
        this.mediaOptionsListener = mediaOptionsListener;
        this.event = event;
        this.currentUser = currentUser;

        bottomPadding = this.toolKit.size(40.0F);

        this.header = new MediaOptionView(toolKit, toolKit.getString(2131165573));
        this.footer = new MediaOptionView(toolKit, bottomPadding);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copying the current window attributes first means only the fields set below change and
        // the rest of the dialog's window settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        // Full screen width plus WRAP_CONTENT height and bottom gravity makes the sheet span the
        // screen width at the bottom, only as tall as its content.
        lp.width = toolKit.dim.width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        this.getWindow().setAttributes(lp);
        // Allow the dialog to take focus and interact with the input method
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().getAttributes().windowAnimations = 2131558428;

        this.llMain = new LinearLayout(getContext());
        this.llMain.setBackgroundResource(2130837575);
        this.llMain.setGravity(Gravity.TOP);
        this.llMain.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(this.llMain);

        // The header is added directly to llMain, outside the ScrollView, so it stays visible
        // while the options scroll.
        this.llMain.addView(this.header);

        this.scrollOptions = new ScrollView(getContext());
        // This height is a placeholder that determineOptions overwrites after it has added up the
        // row heights.
        this.scrollOptions.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomPadding));
        this.llMain.addView(this.scrollOptions);

        this.llOptions = new LinearLayout(getContext());
        this.llOptions.setOrientation(LinearLayout.VERTICAL);
        // ScrollView is a FrameLayout, so its single child takes FrameLayout params. WRAP_CONTENT
        // height lets the list grow taller than the scroll area and scroll.
        this.llOptions.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.scrollOptions.addView(this.llOptions);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first means rows from an earlier showing are not repeated. It also detaches the
        // shared footer, since adding a view that already has a parent throws
        // IllegalStateException.
        this.llOptions.removeAllViews();


        // The two checks are independent instanceof tests, so at most one branch matches a given
        // object. If neither matches, the list stays empty and the scroll height keeps its last
        // value.
        if (this.data instanceof MediaPhotoViewHolder.MediaPhotoView) this.determineOptions((MediaPhotoViewHolder.MediaPhotoView)data);
        if(this.data instanceof MediaVideoViewHolder.MediaVideoView) this.determineOptions((MediaVideoViewHolder.MediaVideoView)data);

    }

    /**
     * Adds rows for a photo cell in a fixed order: Facebook, email, SMS, native share, save,
     * delete-or-flag, then the spacer. It keeps a running total of each row's height and uses the
     * total to size the scroll area. When media is null, no rows are added and the total stays 0.
     */
    protected void determineOptions(MediaPhotoViewHolder.MediaPhotoView data) {

        int calculatedHeight = 0;

        if (data.media != null) {

            Log.d("Photo.Debug.Album", "Determine Options, media not null");

            // Admins can share even when the event turns social sharing off.
            final boolean canShareSocial = this.event.isAllowShareSocial() || this.event.isAdmin();
            // Ownership is checked with a case-insensitive comparison of the current user against
            // the media's user id.
            final boolean canDelete = this.event.isAdmin() || this.currentUser.equalsIgnoreCase(data.media.getUserId());

            MediaOptionView shareFacebook;
            MediaOptionView shareEmail;
            MediaOptionView shareSMS;
            MediaOptionView shareNative;

            // The Facebook row is offered only for non-video media. The email, SMS and native rows
            // also depend on whether the device can handle that kind of share.
            if ((canShareSocial) && (!data.media.isVideo())) {
                shareFacebook = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165580), MediaOptionAction.SHARE_TO_FACEBOOK, data.media);
                calculatedHeight += shareFacebook.height;
                this.llOptions.addView(shareFacebook);
            }

            if ((canShareSocial) &&  (DeviceUtil.canEmail(getContext()))) {
                shareEmail = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165579), MediaOptionAction.SHARE_TO_EMAIL, data.media);
                calculatedHeight += shareEmail.height;
                this.llOptions.addView(shareEmail);
            }

            if ((canShareSocial) && DeviceUtil.canSMS(getContext())) {
                shareSMS = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165582), MediaOptionAction.SHARE_TO_SMS, data.media);
                calculatedHeight += shareSMS.height;
                this.llOptions.addView(shareSMS);
            }

            if ((canShareSocial) && DeviceUtil.canShareNative(getContext())) {
                shareNative = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165581), MediaOptionAction.SHARE_NATIVE, data.media);
                calculatedHeight += shareNative.height;
                this.llOptions.addView(shareNative);
            }

            // In this photo branch, the save row appears only when the media is not a video.
            if(!data.media.isVideo()) {
                final MediaOptionView savePhotoLQ = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165575), MediaOptionAction.SAVE_LQ, data.media);
                calculatedHeight += savePhotoLQ.height;
                this.llOptions.addView(savePhotoLQ);
            }

            // The label is a resource string chosen by canDelete, followed by the literal "Video"
            // or "Photo". Owners and admins get DELETE; everyone else gets FLAG.
            final String deleteString = toolKit.getString(canDelete ? 2131165570 : 2131165572) + (data.media.isVideo() ? "Video" : "Photo");
            final MediaOptionAction action = canDelete ? MediaOptionAction.DELETE : MediaOptionAction.FLAG;

            // Unlike the rows above, this row's payload is the whole view-holder object passed in
            // as data, not data.media. Listeners receive it that way for both DELETE and FLAG.
            final MediaOptionView delete = new MediaOptionView(toolKit, mediaOptionsListener, deleteString, action, data);
            calculatedHeight += delete.height;
            this.llOptions.addView(delete);

            // The spacer height counts toward the total so the last real row is not hidden behind
            // the padding.
            calculatedHeight += footer.height;

            // End Dynamic Options
            this.llOptions.addView(this.footer);
        }

        // Worked example: with a screen height of 1920, maxHeight is 1440. If the header is 60,
        // the list may take up to 1380. Six rows of 61 plus a 60 spacer give 426, which is used as
        // is. A total of 1500 would be cut to 1380 and scroll.
        final int maxHeight = (int) (toolKit.dim.height * 0.75F);
        final int maxScrollHeight = maxHeight - this.header.height;

        ViewGroup.LayoutParams layoutParams = this.scrollOptions.getLayoutParams();
        // The chosen height is written to the existing params object in place, not through a new
        // setLayoutParams call.
        layoutParams.height = calculatedHeight >= maxScrollHeight ? maxScrollHeight : calculatedHeight;

    }

    /**
     * Same row order and sizing as the photo variant, built from a video cell. The one difference
     * is that the save row, with its own label, appears only when the media reports itself as a
     * video.
     */
    protected void determineOptions(MediaVideoViewHolder.MediaVideoView data) {

        int calculatedHeight = 0;

        if (data.media != null) {

            Log.d("Photo.Debug.Album", "Determine Options, media not null");

            final boolean canShareSocial = this.event.isAllowShareSocial() || this.event.isAdmin();
            final boolean canDelete = this.event.isAdmin() || this.currentUser.equalsIgnoreCase(data.media.getUserId());

            MediaOptionView shareFacebook;
            MediaOptionView shareEmail;
            MediaOptionView shareSMS;
            MediaOptionView shareNative;

            if ((canShareSocial) && (!data.media.isVideo())) {
                shareFacebook = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165580), MediaOptionAction.SHARE_TO_FACEBOOK, data.media);
                calculatedHeight += shareFacebook.height;
                this.llOptions.addView(shareFacebook);
            }

            if ((canShareSocial) && (DeviceUtil.canEmail(getContext()))) {
                shareEmail = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165579), MediaOptionAction.SHARE_TO_EMAIL, data.media);
                calculatedHeight += shareEmail.height;
                this.llOptions.addView(shareEmail);
            }

            if ((canShareSocial) && (DeviceUtil.canSMS(getContext()))) {
                shareSMS = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165582), MediaOptionAction.SHARE_TO_SMS, data.media);
                calculatedHeight += shareSMS.height;
                this.llOptions.addView(shareSMS);
            }

            if ((canShareSocial) && (DeviceUtil.canShareNative(getContext()))) {
                shareNative = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165581), MediaOptionAction.SHARE_NATIVE, data.media);
                calculatedHeight += shareNative.height;
                this.llOptions.addView(shareNative);
            }

            // Here the condition is reversed from the photo branch: save is offered only for video
            // media.
            if(data.media.isVideo()) {
                final MediaOptionView savePhotoLQ = new MediaOptionView(toolKit, mediaOptionsListener, toolKit.getString(2131165577), MediaOptionAction.SAVE_LQ, data.media);
                calculatedHeight += savePhotoLQ.height;
                this.llOptions.addView(savePhotoLQ);
            }

            final String deleteString = toolKit.getString(canDelete ? 2131165570 : 2131165572) + (data.media.isVideo() ? "Video" : "Photo");
            final MediaOptionAction action = canDelete ? MediaOptionAction.DELETE : MediaOptionAction.FLAG;

            final MediaOptionView delete = new MediaOptionView(toolKit, mediaOptionsListener, deleteString, action, data);
            calculatedHeight += delete.height;
            this.llOptions.addView(delete);

            calculatedHeight += footer.height;

            // End Dynamic Options

            this.llOptions.addView(this.footer);
        }

        final int maxHeight = (int) (toolKit.dim.height * 0.75F);
        final int maxScrollHeight = maxHeight - this.header.height;

        ViewGroup.LayoutParams layoutParams = this.scrollOptions.getLayoutParams();
        layoutParams.height = calculatedHeight >= maxScrollHeight ? maxScrollHeight : calculatedHeight;

    }

    /**
     * Must be called before show, because show refuses to open without data and onStart reads this
     * field to build the rows.
     */
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void show() {
        if (this.data != null) {
            super.show();
        }
    }

    /**
     * Receives the tapped row's action and its payload, either a media object or a view-holder
     * object for delete and flag.
     */
    public interface MediaOptionsListener {
        void onMediaOptionAction(final MediaOptionAction action, final Object data);
    }
    /**
     * This dialog assigns only the four share actions, SAVE_LQ, FLAG and DELETE.
     */
    public enum MediaOptionAction {
        SHARE_TO_FACEBOOK,
        SHARE_TO_EMAIL,
        SHARE_TO_SMS,
        SHARE_NATIVE,
        SAVE_LQ,
        SAVE_HQ,
        SAVE_VIDEO,
        FLAG,
        DELETE,
        EDIT_CAPTION,
        MAKE_COVER_PHOTO,
        MAKE_PROFILE_PICTURE
    }


    /**
     * A single sheet row. Its three constructors make a blank spacer, a label-only header, or a
     * tappable label with a divider underneath. height records the pixel height the row asks for,
     * so the dialog can add rows up without measuring them.
     */
    public static class MediaOptionView extends LinearLayout {

        public final TextView lbl;
        public final View divider;
        public final int height;

        /**
         * Spacer form: lbl and divider stay null, so callers must not use them on this kind of
         * row.
         */
        public MediaOptionView(final ToolKit toolKit, final int height) {
            super(toolKit.context);

            this.lbl = null;
            this.divider = null;
            this.height = height;

            this.setLayoutParams(LayoutHelper.paramsL(-1, this.height));
        }
        /**
         * Header form: a centered label on a colored background, with no divider and no click
         * handling.
         */
        public MediaOptionView(final ToolKit toolKit, final String optionText) {
            super(toolKit.context);

            this.lbl = toolKit.newTextView();
            this.divider = null;
            this.height = toolKit.size(40.0F);

            final LinearLayout.LayoutParams llTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.height);

            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20.0F));
            lbl.setTypeface(toolKit.fontLight());
            lbl.setTextColor(toolKit.getColor(2131296337));
            lbl.setGravity(Gravity.CENTER);
            lbl.setLayoutParams(llTvParams);
            lbl.setText(optionText);
            lbl.setBackgroundColor(toolKit.getColor(2131296285));
            addView(lbl);
        }
        public MediaOptionView(final ToolKit toolKit, final MediaOptionsListener mediaOptionsListener, final String optionText, final MediaOptionAction action, final Object data) {
            super(toolKit.context);

            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER | Gravity.TOP);

            final int tvHeight = toolKit.size(40.0F);
            final int dividerHeight = toolKit.size(1);
            // The recorded height includes the divider, so a 40-unit label plus a 1-unit line
            // counts as one row of their combined pixels.
            this.height = tvHeight + dividerHeight;

            LinearLayout.LayoutParams llTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tvHeight);
            // The divider has a fixed scaled width of 320 and is centered by the row's gravity,
            // not stretched to full width.
            LinearLayout.LayoutParams llLineParams = new LinearLayout.LayoutParams(toolKit.size(320.0F), dividerHeight);

            lbl = toolKit.newTextView();
            lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(20.0F));
            lbl.setTypeface(toolKit.fontLight());
            lbl.setTextColor(Color.WHITE); // TODO: Be Consistent
            lbl.setGravity(Gravity.CENTER);
            lbl.setLayoutParams(llTvParams);
            lbl.setText(optionText);

            divider = toolKit.newView();
            divider.setBackgroundColor(toolKit.getColor(2131296333));
            divider.setLayoutParams(llLineParams);

            addView(lbl);
            addView(divider);

            // A click handler is set only when both a listener and an action are supplied, so a
            // row built without them shows but does nothing when tapped.
            if ((mediaOptionsListener != null) && (action != null)) {
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaOptionsListener.onMediaOptionAction(action, data);
                    }
                });
            }

        }

    }

}

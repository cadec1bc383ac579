/*
 * Builds the album screen's top bar: a black background strip, a centered single-line title, a
 * left sidebar button and a right slot that holds one action control. setData sets it up for an
 * event, profile or user, and setNotifications for the notification screen; each chooses the
 * AlbumAction the right slot sends. profileVisibility, feedVisibility and notificationVisibility
 * then set the alpha of the background and title from a scroll position. editAlbumAction is read
 * at click time, so the latest setData or setNotifications decides what a tap on the right slot
 * does.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Models.Events.V1.Event;
import com.galtatec.PhotoApp.Common.Models.Notification.V1.NotificationSettings;
import com.galtatec.PhotoApp.Common.Models.Profile.V1.Profile;
import com.galtatec.PhotoApp.Common.Models.Users.V1.User;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumHeader extends FrameLayout {
    // region << Member Data >>
    int backgroundFullAlphaPositionProfile;
    int editStartFadePositionProfile;
    int editFullAlphaPositionProfile;
    /**
     * feedVisibility ramps background and title from 0 at lblStartFadePositionFeed to 1 at this
     * position. Both values are scaled sizes minus the header height, so the range is
     * toolKit.size(45) wide.
     */
    int backgroundFullAlphaPositionFeed;
    int lblStartFadePositionFeed;
    protected View background;
    protected Icon iconSidebar;
    protected TextView lblHeader;
    protected NotificationSettings notificationSettings;
    protected FrameLayout flRight;
    /**
     * Action sent by a tap on the right slot; while it is null a tap does nothing.
     */
    protected AlbumAction editAlbumAction;
    protected AlbumActionListener albumActionListener;
    /**
     * Set true by setNotifications and false by setData.
     */
    protected final AtomicBoolean isNotes = new AtomicBoolean(false);
    protected FrameLayout flLeft;
    protected TextView lblSettings;
    protected Icon iconSettings;
    /**
     * Last event passed to setData, sent as the payload of SHOW_EVENT_INFO.
     */
    protected Event currentEvent = null;
    // endregion



    public AlbumHeader(ToolKit toolKit, AlbumActionListener albumActionListener) {
        super(toolKit.context);
        this.albumActionListener = albumActionListener;
        backgroundFullAlphaPositionProfile = toolKit.size(58);
        editStartFadePositionProfile = toolKit.size(100) - toolKit.dim.headerHeight;
        editFullAlphaPositionProfile = toolKit.size(158) - toolKit.dim.headerHeight;
        backgroundFullAlphaPositionFeed = toolKit.size(180) - toolKit.dim.headerHeight;
        lblStartFadePositionFeed = toolKit.size(135) - toolKit.dim.headerHeight;

        setLayoutParams(LayoutHelper.paramsF(toolKit.dim.width, toolKit.dim.headerHeight));

        // background
        background = toolKit.newView();
        background.setBackgroundColor(Color.BLACK);
        background.setAlpha(0f);
        background.setLayoutParams(LayoutHelper.paramsF(toolKit.dim.width, toolKit.dim.headerHeight));

        // text
        lblHeader = toolKit.newTextView();
        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(22));
        lblHeader.setLayoutParams(LayoutHelper.paramsF(toolKit.size(240), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        lblHeader.setTextColor(Color.WHITE);
        lblHeader.setGravity(Gravity.CENTER);
        lblHeader.setTypeface(toolKit.fontLight());
        lblHeader.setSingleLine();
        lblHeader.setEllipsize(TextUtils.TruncateAt.END);
        // Starts invisible; setData, setNotifications or a visibility method decides when the
        // title shows.
        lblHeader.setAlpha(0f);


        // left
        flLeft = toolKit.newFrameLayout();
        flLeft.setLayoutParams(LayoutHelper.paramsF(toolKit.size(52), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

        iconSidebar = toolKit.newIcon();
        iconSidebar.setLayoutParams(LayoutHelper.paramsF(toolKit.size(28), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        iconSidebar.setTextColor(Color.WHITE);
        iconSidebar.setText(R.string.fa_bars);

        flLeft.addView(iconSidebar);

        // right
        flRight = toolKit.newFrameLayout();
        flRight.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        flRight.setPadding(toolKit.size(12), 0, toolKit.size(12), 0);

        iconSettings = toolKit.newIcon();
        iconSettings.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20), toolKit.size(20), Gravity.CENTER));
        iconSettings.setTextColor(Color.WHITE);
        iconSettings.setText(R.string.fa_settings);

        // lblSettings and iconSettings are not added here; setData and setNotifications place at
        // most one of them in flRight.
        lblSettings = toolKit.newTextView();
        lblSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16));
        lblSettings.setLayoutParams(LayoutHelper.paramsF(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        lblSettings.setTextColor(Color.WHITE);
        lblSettings.setTypeface(toolKit.fontLight());

        this.addView(background);
        this.addView(lblHeader);
        this.addView(flLeft);
        this.addView(flRight);

        // With a null listener the buttons get no click handlers, so the header only displays.
        if (albumActionListener != null) {
            flLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumActionListener.onAction(AlbumAction.PERFORM_OPEN_SIDEBAR, null);
                }
            });
            flRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only SHOW_EVENT_INFO carries a payload, the event from setData; every other
                    // action is sent with null.
                    if (editAlbumAction != null) {
                        if (editAlbumAction == AlbumAction.SHOW_EVENT_INFO) {
                            albumActionListener.onAction(editAlbumAction, currentEvent);
                        } else {
                            albumActionListener.onAction(editAlbumAction, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches to the notification screen with a fixed title and an opaque background. The
     * settings icon, and with it SHOW_NOTIFICATION_SETTINGS, appears only for non-null settings.
     * With null settings the right slot is empty and a tap on it does nothing.
     */
    public void setNotifications(NotificationSettings settings) {
        Log.v("Photo.Debug.Notifications", "AlbumHeader Setting Data to notifications");
        notificationSettings = settings;
        lblHeader.setText("Notifications");
        lblHeader.setAlpha(1f);
        background.setAlpha(1f);

        // Clearing comes first because a view can have only one parent, and lblSettings or
        // iconSettings may still sit in flRight from an earlier call.
        flRight.removeAllViews();
        if (notificationSettings != null) {
            flRight.addView(iconSettings);
            editAlbumAction = AlbumAction.SHOW_NOTIFICATION_SETTINGS;
        } else {
            editAlbumAction = null;
        }

        isNotes.set(true);
    }

    /**
     * Resets the notification state, then fills the title and right slot by the type of data. For
     * any other type, null included, the right slot is left empty and the old title and action are
     * kept.
     */
    public void setData(Object data) {
        Log.v("Photo.Debug.Notifications", "AlbumHeader Set Data");
        isNotes.set(false);
        notificationSettings = null;
        flRight.removeAllViews();
        if (data instanceof Event) {
            Log.v("Photo.Debug.Navigation", "AlbumHeader Setting Data to event");
            currentEvent = (Event)data;
            lblSettings.setText(R.string.icon_info);

            Event event = (Event)data;
            lblHeader.setText(event != null && StringUtil.isGoodString(event.getTitle()) ? event.getTitle() : "");
            // An event's title starts hidden; feedVisibility fades it in as the feed scrolls.
            lblHeader.setAlpha(0.0f);

            editAlbumAction = AlbumAction.SHOW_EVENT_INFO;
            flRight.addView(lblSettings);
            lblSettings.setAlpha(1f);
            lblSettings.setText(R.string.icon_info);

        } else if (data instanceof Profile) {
            Log.v("Photo.Debug.Navigation", "AlbumHeader Setting Data to profile");
            Profile profile = (Profile)data;
            lblHeader.setText(profile != null && StringUtil.isGoodString(profile.getFullName()) ? profile.getFullName() : "");
            lblHeader.setAlpha(1f);
            lblSettings.setVisibility(VISIBLE);
            lblSettings.setText(R.string.fa_edit);

            // Only a profile of the current user gets the edit control; for anyone else the right
            // slot stays empty.
            if (profile.isCurrentUser()) {
                editAlbumAction = AlbumAction.GO_TO_EDIT_PROFILE;
                flRight.addView(lblSettings);
                lblSettings.setAlpha(1f);
            }
        } else if (data instanceof User) {
            Log.v("Photo.Debug.Navigation", "AlbumHeader Setting Data to user");
            User profile = (User)data;
            lblHeader.setText(profile != null && StringUtil.isGoodString(profile.getFullName()) ? profile.getFullName() : "");
            lblHeader.setAlpha(1f);
            lblSettings.setText(R.string.fa_edit);

            if (profile.isCurrentUser()) {
                editAlbumAction = AlbumAction.GO_TO_EDIT_PROFILE;
                flRight.addView(lblSettings);
                lblSettings.setAlpha(1f);
            }
        }
    }

    /**
     * The background ramps from 0 at position 0 to 1 at backgroundFullAlphaPositionProfile and
     * then stays at 1, so halfway to that threshold it is 0.5. The title stays fully visible.
     */
    public void profileVisibility(int position) {
        float bgAlpha;
        if (position < backgroundFullAlphaPositionProfile) {
            bgAlpha = (float)position / (float)backgroundFullAlphaPositionProfile;
        } else {
            bgAlpha = 1f;
        }

        if (position >= editStartFadePositionProfile && position <= editFullAlphaPositionProfile) {
            float fade = (float) (position - editStartFadePositionProfile) / (float) (editFullAlphaPositionProfile - editStartFadePositionProfile);
        }

        lblHeader.setAlpha(1f);
        background.setAlpha(bgAlpha);
    }

    /**
     * Below lblStartFadePositionFeed the background and title are hidden, and past
     * backgroundFullAlphaPositionFeed both are opaque. In between both rise linearly, so a third
     * of the way into the range gives both an alpha of about 0.33.
     */
    public void feedVisibility(int position) {
        float bgAlpha;
        float lblAlpha;
        if (position < lblStartFadePositionFeed) {
            bgAlpha = 0f;
        } else if (position < backgroundFullAlphaPositionFeed) {
            bgAlpha = (float)(position - lblStartFadePositionFeed) / (float)(backgroundFullAlphaPositionFeed - lblStartFadePositionFeed);
        } else {
            bgAlpha = 1f;
        }

        if (position < lblStartFadePositionFeed) {
            lblAlpha = 0f;
        } else if (position > backgroundFullAlphaPositionFeed) {
            lblAlpha = 1f;
        } else {
            lblAlpha = (float)(position - lblStartFadePositionFeed) / (float)(backgroundFullAlphaPositionFeed - lblStartFadePositionFeed);
        }

        background.setAlpha(bgAlpha);
        lblHeader.setAlpha(lblAlpha);
    }

    /**
     * Makes the header fully opaque whatever the scroll position, for the notification screen.
     */
    public void notificationVisibility() {
        background.setAlpha(1f);
        lblHeader.setAlpha(1f);
    }
}

/*
 * Builds a bottom bar of five full-height cells in a row (switch, album, capture, invite, notes),
 * each an icon inside a FrameLayout, and turns taps on the cells into AlbumAction calls on a
 * single listener. setSelection brightens the chosen tab's icon and dims the rest, while
 * setNoteCount and setUnseenMediaCount show or hide a numbered badge on the notes and switch
 * cells. setNoteCount reads the stored selection, so the notes tab keeps its highlight when its
 * badge clears.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtatec.Library.Debug.Log;
import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Common.Views.Icon;
import com.galtatec.PhotoApp.R;

public class AlbumNavBar extends LinearLayout {
    final ToolKit toolKit;

    // COLORS
    int colorWhite40;

    // LAYOUT
    FrameLayout
        flSwitch,
        flAlbum,
        flCapture,
        flInvite,
        flNotes;

    // ICONS
    Icon
        iconSwitch,
        iconAlbum,
        iconInvite,
        iconNotes,
        iconCapture;

    /**
     * Each badged icon has two placements: the ShowCount variant aligns the icon left and
     * vertically centred so the top-right badge has room, and the Empty variant centres it. The
     * count setters swap between them.
     */
    FrameLayout.LayoutParams
        switchParamsShowCount,
        switchParamsEmpty,
        notesParamsShowCount,
        notesParamsEmpty;

    // NOTE AND UNSEEN MEDIA COUNT
    Icon iconNoteCount;
    /**
     * Each badge is a star icon with a text label stacked on it. Both use identical layout params
     * so the number lands on the star, and the label is added after the icon so FrameLayout draws
     * it on top.
     */
    TextView lblNoteCount;
    Icon iconUnseenMediaCount;
    TextView lblUnseenMediaCount;


    /**
     * Last tab passed to setSelection. -1 matches no case, so nothing is highlighted until a tab
     * is chosen.
     */
    protected int selection = -1;
    /**
     * Last counts passed to the setters. Each call overwrites them, and the badge is rebuilt from
     * the new value alone.
     */
    protected int noteCount = 0;
    protected int unseenCount = 0;

    /**
     * Builds every view in one pass. albumActionListener may be null; then no click listener is
     * attached and the bar only displays state.
     */
    public AlbumNavBar(final ToolKit tk, final AlbumActionListener albumActionListener) {
        super(tk.context);

        toolKit = tk;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(toolKit.getColor(R.color.BLACK_TRANSLUCENT));
        // Full toolKit width and nav bar height, with bottom gravity in its parent.
        setLayoutParams(LayoutHelper.paramsF(toolKit.dim.width, toolKit.dim.navBarHeight, Gravity.BOTTOM));

        colorWhite40 = toolKit.getColor(R.color.WHITE_40);

        flSwitch = toolKit.newFrameLayout();
        // Cell widths alternate between 68 and 78 units scaled through toolKit.size, and every
        // cell takes the full bar height.
        flSwitch.setLayoutParams(LayoutHelper.paramsL(toolKit.size(68), toolKit.dim.navBarHeight));

        flAlbum = toolKit.newFrameLayout();
        flAlbum.setLayoutParams(LayoutHelper.paramsL(toolKit.size(78), toolKit.dim.navBarHeight));

        flCapture = toolKit.newFrameLayout();
        flCapture.setLayoutParams(LayoutHelper.paramsL(toolKit.size(68), toolKit.dim.navBarHeight));
        // Capture is the only cell with a coloured background and a white icon, and setSelection
        // never changes its colour.
        flCapture.setBackgroundColor(toolKit.getColor(R.color.APP_MAIN_COLOR));

        flInvite = toolKit.newFrameLayout();
        flInvite.setLayoutParams(LayoutHelper.paramsL(toolKit.size(78), toolKit.dim.navBarHeight));

        flNotes = toolKit.newFrameLayout();
        flNotes.setLayoutParams(LayoutHelper.paramsL(toolKit.size(68), toolKit.dim.navBarHeight));

        iconSwitch = toolKit.newIcon();
        iconSwitch.setTextColor(colorWhite40);
        iconSwitch.setText(R.string.icon_flip);
        switchParamsShowCount = LayoutHelper.paramsF(toolKit.size(28), toolKit.dim.navBarHeight, toolKit.size(8), 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        switchParamsEmpty = LayoutHelper.paramsF(toolKit.size(32), toolKit.dim.navBarHeight, Gravity.CENTER);
        // Starts centred because the badge stays hidden until setUnseenMediaCount receives a count
        // of 1 or more.
        iconSwitch.setLayoutParams(switchParamsEmpty);

        iconUnseenMediaCount = toolKit.newIcon();
        iconUnseenMediaCount.setText(R.string.icon_star);
        iconUnseenMediaCount.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20), toolKit.size(20), 0, toolKit.size(10), toolKit.size(16), 0, Gravity.TOP | Gravity.RIGHT));
        iconUnseenMediaCount.setTextColor(toolKit.getColor(R.color.TEXT_RED));

        lblUnseenMediaCount = toolKit.newTextView();
        lblUnseenMediaCount.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20), toolKit.size(20), 0, toolKit.size(10), toolKit.size(16), 0, Gravity.TOP | Gravity.RIGHT));
        lblUnseenMediaCount.setTextColor(Color.BLACK);
        // The size is given in raw pixels from toolKit.size(11), so it scales like the rest of the
        // bar instead of through sp.
        lblUnseenMediaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(11));
        lblUnseenMediaCount.setTypeface(toolKit.fontLight());
        // Padding is cleared so a short count text centres inside the square badge.
        lblUnseenMediaCount.setPadding(0, 0, 0, 0);
        lblUnseenMediaCount.setGravity(Gravity.CENTER);

        iconCapture = toolKit.newIcon();
        iconCapture.setTextColor(Color.WHITE);
        iconCapture.setText(R.string.icon_navbar_capture);
        iconCapture.setLayoutParams(LayoutHelper.paramsF(toolKit.size(36), toolKit.dim.navBarHeight, Gravity.CENTER));

        iconAlbum = toolKit.newIcon();
        iconAlbum.setTextColor(colorWhite40);
        iconAlbum.setText(R.string.icon_navbar_feed);
        iconAlbum.setLayoutParams(LayoutHelper.paramsF(toolKit.size(36), toolKit.dim.navBarHeight, Gravity.CENTER));

        iconInvite = toolKit.newIcon();
        iconInvite.setTextColor(colorWhite40);
        iconInvite.setText(R.string.icon_navbar_invites);
        iconInvite.setLayoutParams(LayoutHelper.paramsF(toolKit.size(36), toolKit.dim.navBarHeight, Gravity.CENTER));

        iconNotes = toolKit.newIcon();
        iconNotes.setTextColor(colorWhite40);
        iconNotes.setText(R.string.icon_navbar_notifications);
        notesParamsShowCount = LayoutHelper.paramsF(toolKit.size(28), toolKit.dim.navBarHeight, toolKit.size(8), 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        notesParamsEmpty = LayoutHelper.paramsF(toolKit.size(28), toolKit.dim.navBarHeight, Gravity.CENTER);
        iconNotes.setLayoutParams(notesParamsEmpty);

        iconNoteCount = toolKit.newIcon();
        iconNoteCount.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20), toolKit.size(20), 0, toolKit.size(10), toolKit.size(16), 0, Gravity.TOP | Gravity.RIGHT));
        iconNoteCount.setText(R.string.icon_star);
        iconNoteCount.setTextColor(toolKit.getColor(R.color.TEXT_RED));

        lblNoteCount = toolKit.newTextView();
        lblNoteCount.setLayoutParams(LayoutHelper.paramsF(toolKit.size(20), toolKit.size(20), 0, toolKit.size(10), toolKit.size(16), 0, Gravity.TOP | Gravity.RIGHT));
        lblNoteCount.setTextColor(Color.BLACK);
        lblNoteCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(11));
        lblNoteCount.setTypeface(toolKit.fontLight());
        lblNoteCount.setPadding(0, 0, 0, 0);
        lblNoteCount.setGravity(Gravity.CENTER);

        flSwitch.addView(iconSwitch);
        flSwitch.addView(iconUnseenMediaCount);
        flSwitch.addView(lblUnseenMediaCount);

        flAlbum.addView(iconAlbum);

        flCapture.addView(iconCapture);

        flInvite.addView(iconInvite);

        flNotes.addView(iconNotes);
        flNotes.addView(iconNoteCount);
        flNotes.addView(lblNoteCount);

        // The order of these calls fixes the left-to-right order of the cells.
        this.addView(flSwitch);
        this.addView(flAlbum);
        this.addView(flCapture);
        this.addView(flInvite);
        this.addView(flNotes);

        // Both badges start hidden and empty. Only the count setters make them visible.
        lblNoteCount.setText("");
        iconNoteCount.setVisibility(View.GONE);
        lblUnseenMediaCount.setText("");
        iconUnseenMediaCount.setVisibility(View.GONE);

        // ONCLICK
        if (albumActionListener != null) {
            // One listener serves all five cells and dispatches by comparing the clicked view's
            // identity with each FrameLayout.
            final OnClickListener ON_CLICK = new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (v == flSwitch) {
                        albumActionListener.onAction(AlbumAction.GO_TO_SWITCH_EVENT, null);
                    }
                    else if (v == flCapture) {
                        albumActionListener.onAction(AlbumAction.GO_TO_CAPTURE, null);
                    }
                    else if (v == flAlbum) {
                        albumActionListener.onAction(AlbumAction.GO_TO_FEED, null);
                    }
                    else if (v == flInvite) {
                        // A tap on invite is ignored without any action when StaticData returns no
                        // current event or no user event list. Nothing fires until both are
                        // available.
                        if((StaticData.eventData().getEvent(toolKit, null) == null) || (StaticData.userData().getUserEvents(toolKit, null) == null) )
                            return;

                        albumActionListener.onAction(AlbumAction.NAV_BAR_GO_TO_INVITE, null);
                    }
                    else if (v == flNotes) {
                        albumActionListener.onAction(AlbumAction.NAV_BAR_GO_TO_NOTIFICATIONS, null);
                    }
                }
            };

            // Cells get a click listener only inside this branch, so without an
            // albumActionListener taps do nothing.
            flSwitch.setOnClickListener(ON_CLICK);
            flAlbum.setOnClickListener(ON_CLICK);
            flCapture.setOnClickListener(ON_CLICK);
            flInvite.setOnClickListener(ON_CLICK);
            flNotes.setOnClickListener(ON_CLICK);
        }
    }

    /**
     * Tabs map as 0 switch, 1 album, 3 invite and 4 notes. Any other value falls to default and
     * dims all four icons; for example, setSelection(2) leaves every icon at colorWhite40. The
     * capture icon is never touched here.
     */
    public void setSelection(final int tab) {
        selection = tab;

        switch (selection) {
            case 0:
                iconSwitch.setTextColor(Color.WHITE);
                iconAlbum.setTextColor(colorWhite40);
                iconInvite.setTextColor(colorWhite40);
                iconNotes.setTextColor(colorWhite40);
                break;

            case 1:
                iconSwitch.setTextColor(colorWhite40);
                iconAlbum.setTextColor(Color.WHITE);
                iconInvite.setTextColor(colorWhite40);
                iconNotes.setTextColor(colorWhite40);
                break;

            case 3:
                iconSwitch.setTextColor(colorWhite40);
                iconAlbum.setTextColor(colorWhite40);
                iconInvite.setTextColor(Color.WHITE);
                iconNotes.setTextColor(colorWhite40);
                break;

            case 4:
                iconSwitch.setTextColor(colorWhite40);
                iconAlbum.setTextColor(colorWhite40);
                iconInvite.setTextColor(colorWhite40);
                iconNotes.setTextColor(Color.WHITE);
                break;

            default:
                iconSwitch.setTextColor(colorWhite40);
                iconAlbum.setTextColor(colorWhite40);
                iconInvite.setTextColor(colorWhite40);
                iconNotes.setTextColor(colorWhite40);
        }
    }

    /**
     * Below 1 hides the badge and centres the icon. From 1 to 99 shows the number, so 7 shows "7".
     * Above 99 caps the text, so 150 shows "99+". Only the empty branch resets the icon colour,
     * back to white when the notes tab (4) is selected.
     */
    public void setNoteCount(final int count) {
        noteCount = count;

        if (noteCount < 1) {
            iconNotes.setLayoutParams(notesParamsEmpty);
            iconNotes.setTextColor(selection == 4 ? Color.WHITE : colorWhite40);
            lblNoteCount.setText("");
            iconNoteCount.setVisibility(View.GONE);
        }
        else if (noteCount > 99) {
            iconNotes.setLayoutParams(notesParamsShowCount);
            lblNoteCount.setText("99+");
            iconNoteCount.setVisibility(View.VISIBLE);
        }
        else {
            iconNotes.setLayoutParams(notesParamsShowCount);
            lblNoteCount.setText(String.valueOf(noteCount));
            iconNoteCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same thresholds as setNoteCount, applied to the switch cell: 0 or a negative value
     * hides the badge, 42 shows "42" and 300 shows "99+". Unlike setNoteCount, it never touches
     * the icon colour.
     */
    public void setUnseenMediaCount(final int count) {
        Log.d("Photo.Debug.Album", "unseen media count: " + count);
        unseenCount = count;

        if (unseenCount < 1) {
            iconSwitch.setLayoutParams(switchParamsEmpty);
            lblUnseenMediaCount.setText("");
            iconUnseenMediaCount.setVisibility(View.GONE);
        }
        else if (unseenCount > 99) {
            iconSwitch.setLayoutParams(switchParamsShowCount);
            lblUnseenMediaCount.setText("99+");
            iconUnseenMediaCount.setVisibility(View.VISIBLE);
        }
        else {
            iconSwitch.setLayoutParams(switchParamsShowCount);
            lblUnseenMediaCount.setText(String.valueOf(unseenCount));
            iconUnseenMediaCount.setVisibility(View.VISIBLE);
        }
    }
}

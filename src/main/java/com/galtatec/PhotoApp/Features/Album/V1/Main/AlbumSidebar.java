/*
 * Builds the album's side menu as a vertical list inside a ScrollView. The constructor creates
 * every entry and the "Support" divider row once. refresh then clears and re-adds them in a fixed
 * order: profile, invite, guest list, create event, social share, support divider, intro, contact
 * support. Entries that depend on stored user or event data are added only when that data can be
 * read and its permissions allow it; a thrown exception simply leaves the entry out. refresh can
 * be called again later to rebuild the list from current data.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.StaticData;
import com.galtatec.PhotoApp.Features.Album.V1.SideBar.SidebarView;

public class AlbumSidebar extends ScrollView {

    final ToolKit toolKit;
    LinearLayout llMain;
    SidebarView sideBarProfile,
            sidebarGuest, sidebarIntro, sidebarCreate,
            sideBarShareFB, sidebarSupport, sidebarRate, sidebarShare, sidebarRecommend;
    LinearLayout llSupport;
    TextView lblSupport;
    View lineLeft, lineRight;

    public AlbumSidebar(ToolKit toolKit, AlbumActionListener listener) {
        super(toolKit.context);
        this.toolKit = toolKit;

        // Width is the toolkit's sidebar width, and the height of -1 is MATCH_PARENT.
        setLayoutParams(LayoutHelper.paramsF(this.toolKit.dim.sidebarWidth, -1));
        setBackgroundResource(2130837574);

        llMain = this.toolKit.newLinearLayout();
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setLayoutParams(LayoutHelper.paramsScroll());

        sideBarProfile = new SidebarView(this.toolKit, AlbumAction.NAV_BAR_GO_TO_PROFILE, listener);
        sidebarShare = new SidebarView(this.toolKit, 2131165561, 2131165517, AlbumAction.SIDEBAR_GO_TO_INVITE_GUESTS, listener);
        sidebarGuest = new SidebarView(this.toolKit, 2131165260, 2131165516, AlbumAction.SIDEBAR_GO_TO_GUEST_LIST, listener);
        sidebarCreate = new SidebarView(this.toolKit, 2131165259, 2131165399, AlbumAction.SIDEBAR_GO_TO_CREATE_EVENT, listener);
        sideBarShareFB = new SidebarView(this.toolKit, 2131165264, 2131165417, AlbumAction.SIDEBAR_SHARE_ALBUM_FACEBOOK, listener);
        sidebarSupport = new SidebarView(this.toolKit, 2131165265, 2131165528, AlbumAction.SIDEBAR_SHOW_CONTACT_SUPPORT, listener);
        sidebarRecommend = new SidebarView(this.toolKit, 2131165262, 2131165521, AlbumAction.SIDEBAR_SHOW_RECOMMEND_PHOTO, listener);
        sidebarIntro = new SidebarView(this.toolKit, 2131165266, 2131165373, AlbumAction.SIDEBAR_VIEW_INTRO, listener);
        sidebarRate = new SidebarView(this.toolKit, 2131165261, 2131165518, AlbumAction.SIDEBAR_SHOW_RATE_PHOTO, listener);

        // The support row is a "Support" label between two lines: a fixed 50-unit line on the left
        // and one that fills the remaining width on the right, both in the text colour.
        llSupport = this.toolKit.newLinearLayout();
        lineLeft = this.toolKit.newView();
        lineRight = this.toolKit.newView();
        lblSupport = this.toolKit.newTextView();

        int color = this.toolKit.getColor(2131296339);

        llSupport.setOrientation(LinearLayout.HORIZONTAL);
        llSupport.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        lblSupport.setText("Support");
        lblSupport.setTypeface(this.toolKit.fontThin());
        lblSupport.setTextColor(color);
        lblSupport.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toolKit.size(21));
        lblSupport.setLayoutParams(LayoutHelper.paramsL(-2,
                -2, this.toolKit.size(8), 0, this.toolKit.size(8), 0));
        lineLeft.setLayoutParams(LayoutHelper.paramsL(this.toolKit.size(50), this.toolKit.size(1)));
        lineLeft.setBackgroundColor(color);
        lineRight.setLayoutParams(LayoutHelper.paramsL(-1, this.toolKit.size(1)));
        lineRight.setBackgroundColor(color);
        llSupport.addView(lineLeft);
        llSupport.addView(lblSupport);
        llSupport.addView(lineRight);

        // Called last, after every entry view exists, because refresh adds them.
        refresh();
    }

    public void refresh() {
        // Both clears are needed before re-adding. A view that already has a parent can't be added
        // again, and a ScrollView holds only one child, so a second refresh would otherwise throw
        // IllegalStateException.
        llMain.removeAllViews();
        removeAllViews();

        try {
            // If the user lookup throws, the catch block drops the profile entry and the rest of
            // the menu is still built.
            sideBarProfile.setUser(StaticData.userData().getUser(this.toolKit, null));
            llMain.addView(sideBarProfile);
        } catch (Exception e) {
            //does not have a user yet
        }

        try {
            // The invite entry appears for admins or when guests may invite; a failing event
            // lookup leaves it out.
            if(StaticData.eventData().getEvent(this.toolKit, null).isAdmin() ||
                    StaticData.eventData().getEvent(this.toolKit, null).isGuestCanInvite())
                llMain.addView(sidebarShare);
        } catch (Exception e) {
            //does not have an event yet
        }

        llMain.addView(sidebarGuest);
        llMain.addView(sidebarCreate);

        try {
            // The social share entry appears for admins or when the event allows social sharing.
            if(StaticData.eventData().getEvent(this.toolKit, null).isAdmin() ||
                    StaticData.eventData().getEvent(this.toolKit, null).isAllowShareSocial())
                llMain.addView(sideBarShareFB);
        } catch (Exception e) {
            //does not have an event yet
        }

        llMain.addView(llSupport);

        llMain.addView(sidebarIntro);
        llMain.addView(sidebarSupport);

        addView(llMain);
    }
}

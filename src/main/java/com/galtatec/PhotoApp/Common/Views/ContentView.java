/*
 * Inflates the main activity layout and exposes its root frame, drawer and content frame. The
 * sidebar and QA frames are removed from the drawer at construction. The sidebar goes back into
 * the drawer only when getSidebarView is first called, and flQA is kept only as a detached view.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.google.ads.conversiontracking.R;

public class ContentView {

    private final ToolKit toolKit;

    private final FrameLayout flMain;
    private final DrawerLayout drawer;
    private final FrameLayout flContent;
    private final FrameLayout flSidebar;

    private final FrameLayout flQA;


    private boolean sideBarAdded = false;

    public ContentView(ToolKit toolKit) {
        this.toolKit = toolKit;
        flMain = (FrameLayout) this.toolKit.layoutInflater.inflate(R.layout.sl_activity_main, null, false);
        drawer = (DrawerLayout) flMain.findViewById(R.id.drawer);
        flContent = (FrameLayout) flMain.findViewById(R.id.flContent);
        flSidebar = (FrameLayout) flMain.findViewById(R.id.flSidebar);
        flQA = (FrameLayout) flMain.findViewById(R.id.flQA);

        drawer.removeView(flSidebar);
        drawer.removeView(flQA);
    }

    public FrameLayout getMainView() {
        return flMain;
    }

    public FrameLayout getContentView() {
        return flContent;
    }


    /**
     * The flag keeps the sidebar from being added twice; Android rejects adding a view that
     * already has a parent.
     */
    public FrameLayout getSidebarView() {
       if(!sideBarAdded) {
           drawer.addView(flSidebar);
           sideBarAdded = true;
       }

        return flSidebar;
    }


    public DrawerLayout getDrawer() {
        return drawer;
    }

}
